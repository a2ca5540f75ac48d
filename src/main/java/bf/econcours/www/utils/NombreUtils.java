/*
 * Static helpers that turn numbers into display text: grouped or two-decimal strings through
 * DecimalFormat, French-locale text through one shared formatter, digits grouped with HTML
 * no-break spaces, Roman numerals up to 100, and amounts spelled out in French words. The spelling
 * path starts at toLetters, which formats the value with a point, splits off the sign and the
 * cents, and hands each digit string to convg. convg, convf, conve and convd peel off billions,
 * milliards, millions and thousands; convc handles hundreds, convb tens and conva units. Each
 * stage also receives the digit string given to convg, and its size chooses hyphens or spaces and
 * whether zero is spoken.
 */
package bf.econcours.www.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NombreUtils {

	// formatteur partage, au format francais
	private static NumberFormat fnf = NumberFormat.getInstance(Locale.FRENCH);

	/**
	 * Format un nombre long (separateur entre chaque groupe de 3 chiffres)
	 */
	public static String formatNombreToString(Long nombre) {
		if (nombre == null) {
			return "";
		}
		// A DecimalFormat built from a pattern takes its grouping character from the default
		// locale, so 1234567 reads 1,234,567 under an English locale and 1 234 567 under French.
		NumberFormat tmpFnf = new DecimalFormat(
				"###,###");
		return tmpFnf.format(nombre);
	}

	/**
	 * Format un nombre decimal (separateur entre chaque groupe de 3 chiffres)
	 */
	public static String formatNombreToString(BigDecimal nombre) {
		if (nombre == null) {
			// Null gives "0" here, unlike the empty string of the Long overload.
			return BigDecimal.ZERO.toString();
		}
		NumberFormat tmpFnf = new DecimalFormat(
				"###,###");
		// longValue drops the fraction toward zero before formatting: 1234.99 prints as 1,234
		// under an English locale.
		return tmpFnf.format(nombre.longValue());
	}

	public static String formatNombre(Long nombre) {
		if (nombre == null) {
			return "";
		}
		// The pattern has no grouping, so a long prints as plain digits: 1234567 stays 1234567.
		NumberFormat tmpFnf = new DecimalFormat(
				"##0.##");
		return tmpFnf.format(nombre.longValue());
	}

	public static String formatNombre(BigDecimal nombre) {
		if (nombre == null) {
			return "0";
		}
		// The shared French formatter uses a decimal comma, grouped thousands and at most three
		// fraction digits by default: 1234.5678 gives 1 234,568.
		return fnf.format(nombre);
	}

	public static String formatNombre(Double nombre) {
		if (nombre == null) {
			return "";
		}
		// At most two decimals, with DecimalFormat's default half-even rounding and no trailing
		// zeros: 3.14159 gives 3.14 and 2.0 gives 2; the decimal mark follows the default locale.
		NumberFormat tmpFnf = new DecimalFormat(
				"##0.##");
		return tmpFnf.format(nombre);
	}

	public static String round(Double d) {
		if (d == null)
			return "";
		// new BigDecimal(double) keeps the exact binary value, so HALF_UP acts on that and not on
		// the decimal literal: 2.675 is stored just below it and gives 2.67.
		BigDecimal bg = new BigDecimal(d);
		bg = bg.setScale(2, RoundingMode.HALF_UP);
		// The scale is fixed at two, so 3.0 gives 3.00, in plain notation without an exponent.
		return bg.toPlainString().trim();
	}

	public static String formatNombre(Float nombre) {
		if (nombre == null) {
			return "";
		}
		// Same two-decimal pattern as the Double overload, applied to the float widened to double.
		NumberFormat tmpFnf = new DecimalFormat(
				"##0.##");
		return tmpFnf.format(nombre);
	}

	public static String formatNombreHtml(BigDecimal nombre) {
		if (nombre == null) {
			return "";
		}
		// Only digits are kept, so the sign and decimal point are dropped. A no-break space is
		// inserted every three digits from the right: 1234567 gives 1&nbsp;234&nbsp;567.
		String n = nombre.toPlainString().trim();
		String r = "";
		int jmax = n.length() - 1;
		for (int j = jmax, i = 1; j >= 0; j--) {
			char ch = n.charAt(j);
			if (Character.isDigit(ch)) {
				r = ch + r;
				// i counts only the digits kept, so skipped characters do not shift the grouping;
				// the j != 0 test keeps a separator off the front when the leftmost character is a
				// digit.
				if (i % 3 == 0 && j != 0) {
					r = "&nbsp;" + r;
				}
				i++;
			}
		}
		return r;
	}

	/**
	 * Locks on the NombreUtils class while the shared fnf formatter is in use; null gives an empty
	 * string.
	 */
	public static synchronized String toString(Double amount) {
		if (amount == null)
			return "";
		return fnf.format(amount);
	}

	public static synchronized String toString(BigDecimal amount) {

		// No null check here: DecimalFormat.format rejects a null argument with
		// IllegalArgumentException.
		return fnf.format(amount);
	}

	public static String toLetters(Double valeurNumerique) {
		if (valeurNumerique == null) {
			return "";
		}
		try {

			// English symbols give a point as decimal mark, and the pattern has no grouping, so
			// the string holds only an optional minus, digits and at most two decimals, which the
			// splitting below relies on.
			NumberFormat n = NumberFormat.getInstance(Locale.ENGLISH);
			DecimalFormat df = (DecimalFormat) n;
			df.applyPattern("##0.##");
			String valeurNumeriqueStr = df.format(valeurNumerique);
			boolean negatif = false;
			if (valeurNumeriqueStr.startsWith("-")) {
				negatif = true;
				valeurNumeriqueStr = valeurNumeriqueStr.substring(1);
			}
			int position_point_centimes = valeurNumeriqueStr
					.indexOf('.');

			String enLettres;
			if (position_point_centimes == -1) {
				enLettres = convg(valeurNumeriqueStr);
			} else {
				String parties_entieres = valeurNumeriqueStr.substring(0,
						position_point_centimes);
				enLettres = convg(parties_entieres);
				String centimes = valeurNumeriqueStr.substring(
						1 + position_point_centimes,
						valeurNumeriqueStr.length());
				if (centimes.length() > 2) {
					centimes = centimes.substring(0, 2);
				}
				// One digit after the point is tenths: 1.5 has fifty centimes.
				if (centimes.length() == 1) {
					centimes = centimes + "0";
				}
				if (!centimes.equals("00")) {
					// For 21.5 the result is vingt-un et cinquante centimes: convg("50") reaches
					// convb, where 50 splits into tens 5 and units 0, and the zero unit adds
					// nothing.
					enLettres = enLettres + " et " + convg(centimes)
							+ " centimes";
				}
			}
			enLettres = enLettres.trim();
			if (negatif) {
				enLettres = "Moins " + enLettres;
			}
			// Only the first letter is capitalised: vingt-un becomes Vingt-un.
			return enLettres.substring(0, 1).toUpperCase()
					+ enLettres.substring(1);
		} catch (Exception e) {
			// Any failure in parsing or in the conversion chain, such as an index outside a word
			// table, gives an empty string.
			return "";
		}
	}

	/*
	 * Les fonctions suivantes conva convb convc convd conve convf convg sont
	 * des fonctions recursives de conversion d'un nombre en toutes lettres
	 * (en francais).
	 */
	private static String conva(String valeurNumerique, String apnombre)
			throws Exception {
		String[] unite = { "un", "deux", "trois", "quatre", "cinq", "six",
				"sept", "huit", "neuf", "dix", "onze", "douze", "treize",
				"quatorze", "quinze", "seize", "dix-sept", "dix-huit",
				"dix-neuf" };

		String[] uniteAvecEspace = { "un", "deux", "trois", "quatre", "cinq",
				"six", "sept", "huit", "neuf", "dix", "onze", "douze",
				"treize", "quatorze", "quinze", "seize", "dix sept",
				"dix huit", "dix neuf" };

		if ("".equals(apnombre)) {
			return "";
		}
		int nombre = Integer.parseInt(apnombre);
		double valeurNumeriqueDouble = Double.parseDouble(valeurNumerique);
		// Words for 1 to 19 sit at index nombre - 1. Zero is spoken only when the whole value is
		// below 20, so 0 gives zéro while the zero units of 30 give nothing. The two tables differ
		// only for 17 to 19: hyphenated below 100, spaced from 100 up.
		if (nombre == 0 && valeurNumeriqueDouble < 20) {
			return "z\u00e9ro";
		} else if (nombre == 0) {
			return "";
		} else if (valeurNumeriqueDouble < 100) {
			return unite[nombre - 1];
		} else {
			return uniteAvecEspace[nombre - 1];
		}
	}

	private static String convb(String valeurNumeriqueStr, String apnombre,
			boolean M5) throws Exception {
		String[] dizaine = { "", "", "vingt", "trente", "quarante",
				"cinquante", "soixante", "", "quatre-vingt" };

		String[] dizaineAvecEspace = { "", "", "vingt", "trente", "quarante",
				"cinquante", "soixante", "", "quatre vingt" };

		if ("".equals(apnombre)) {
			return "";
		}
		if (Integer.parseInt(apnombre) < 20) {
			return conva(valeurNumeriqueStr, apnombre);
		} else {
			String result;
			// With M5 set, a bare 80 takes the plural s (quatre-vingts); the group in front of
			// mille passes false and stays without it.
			if (Integer.parseInt(apnombre) == 80 && M5) {
				if (comp(valeurNumeriqueStr, "100") == -1) {
					return dizaine[8] + "s";
				} else {
					return dizaineAvecEspace[8] + "s";
				}
			}
			// Seventy and ninety are built on sixty and eighty plus 10 to 19: 72 gives d = 6 and u
			// = 72 % 60 = 12, so soixante-douze.
			int d = Integer.parseInt(apnombre) / 10;
			if (d == 7 || d == 9) {
				d = d - 1;
			}
			int u = Integer.parseInt(apnombre) % (d * 10);
			String pj = conva(valeurNumeriqueStr, String.valueOf(u));
			// Above 100, tens and units are joined by a space, and below it by a hyphen with a
			// zero unit left off: 175 gives soixante quinze inside cent soixante quinze.
			if (comp(valeurNumeriqueStr, "100") == 1) {
				result = dizaineAvecEspace[d] + " " + pj;
			} else {
				if (u == 0) {
					result = dizaine[d];
				} else {
					result = dizaine[d] + "-" + pj;
				}
			}
			return result;
		}
	}

	private static String convc(String valeurNumeriqueStr, String apnombre,
			boolean M3) throws Exception {
		String pc = "";
		if ("".equals(apnombre)) {
			return "";
		}
		if (Integer.parseInt(apnombre) < 100) {
			return convb(valeurNumeriqueStr, apnombre, M3);
		} else {
			int c = Integer.parseInt(apnombre) / 100;
			int d = Integer.parseInt(apnombre) % 100;
			// A single hundred is spoken as cent, without un.
			if (c != 1) {
				pc = conva(valeurNumeriqueStr, String.valueOf(c));
			}
			// With M3 set, an exact multiple of a hundred from 200 takes an s: 300 gives trois
			// cents.
			if (M3 && d == 0 && !(c == 1)) {
				return pc + " cents ";
			} else {
				String pd = convb(valeurNumeriqueStr, String.valueOf(d), M3);
				return pc + " cent " + pd;
			}
		}
	}

	private static String convd(String valeurNumeriqueStr, String apnombre)
			throws Exception {
		String pd;
		String pc;
		if ("".equals(apnombre)) {
			return "";
		}
		if (Double.parseDouble(apnombre) < 1000) {
			return convc(valeurNumeriqueStr, apnombre, true);
		} else {
			int n1 = apnombre.length();
			// The last three digits keep the plural rules, while the leading group is passed false
			// so cent and quatre-vingt stay singular before mille; a leading un is dropped, so
			// 1000 reads mille.
			pd = convc(valeurNumeriqueStr, apnombre.substring(n1 - 3, n1), true);
			pc = convc(valeurNumeriqueStr, apnombre.substring(0, n1 - 3), false);
			if ("un".equals(pc.trim()))
				pc = "";
			return pc + " mille " + pd;
		}
	}

	private static String conve(String valeurNumeriqueStr, String apnombre)
			throws Exception {
		String sm;
		String pd;
		if ("".equals(apnombre)) {
			return "";
		}
		if (Double.parseDouble(apnombre) < 1000000) {
			return convd(valeurNumeriqueStr, apnombre);
		} else {
			int n1 = apnombre.length();
			pd = convd(valeurNumeriqueStr, apnombre.substring(n1 - 6, n1));
			sm = apnombre.substring(0, n1 - 6);
			// One million is singular and any other count plural, the count being spelled by
			// convc: 2000000 gives deux millions. Unlike mille, un is kept: 1000000 gives un
			// million.
			if (Integer.parseInt(sm) != 1) {
				sm = convc(valeurNumeriqueStr, sm, false) + " millions ";
			} else {
				sm = convc(valeurNumeriqueStr, sm, false) + " million ";
			}
			return sm + pd;
		}
	}

	private static String convf(String valeurNumeriqueStr, String apnombre)
			throws Exception {
		String sm;
		String pd;
		if ("".equals(apnombre)) {
			return "";
		}
		if (Double.parseDouble(apnombre) < 1000000000) {
			return conve(valeurNumeriqueStr, apnombre);
		} else {
			int n1 = apnombre.length();
			// Same split as conve, nine digits from the right, with milliard or milliards in
			// front.
			pd = conve(valeurNumeriqueStr, apnombre.substring(n1 - 9, n1));
			sm = apnombre.substring(0, n1 - 9);
			if (Integer.parseInt(sm) != 1) {
				sm = convc(valeurNumeriqueStr, sm, false) + " milliards ";
			} else {
				sm = convc(valeurNumeriqueStr, sm, false) + " milliard ";
			}
			return sm + pd;
		}

	}

	private static String convg(String valeurNumeriqueStr) throws Exception {
		String sm;
		String pd;
		String apnombre = valeurNumeriqueStr;
		if ("".equals(apnombre)) {
			return "";
		}
		if (Double.parseDouble(apnombre) < 1000000000000d) {
			return convf(valeurNumeriqueStr, apnombre);
		} else {
			int n1 = apnombre.length();
			// Twelve digits from the right go to convf; the count in front of billion goes through
			// convc, which covers 1 to 999.
			pd = convf(valeurNumeriqueStr, apnombre.substring(n1 - 12, n1));
			sm = apnombre.substring(0, n1 - 12);
			if (Integer.parseInt(sm) != 1) {
				sm = convc(valeurNumeriqueStr, sm, false) + " billions ";
			} else {
				sm = convc(valeurNumeriqueStr, sm, false) + " billion ";
			}
			return sm + pd;
		}
	}

	public static short getShort(String nombre) {
		try {
			// Null, non-numeric or out-of-range text (beyond -32768 to 32767) gives 0, the same as
			// a real 0.
			return Short.parseShort(nombre);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getNombreRomainDe(int nombre) {

		String nombreParticulierRomain = getNombreParticulierRomain(nombre);

		// For values under 100 without their own entry, the largest of X, XL, L or XC that fits is
		// written and the rest converted recursively: 27 gives X, then X, then VII, so XXVII.
		if (StringUtils.isEmpty(nombreParticulierRomain)) {
			if (nombre < 40)
				return getNombreParticulierRomain(10)
						+ getNombreRomainDe(nombre - 10);

			if (nombre < 50)
				return getNombreParticulierRomain(40)
						+ getNombreRomainDe(nombre - 40);

			if (nombre < 90)
				return getNombreParticulierRomain(50)
						+ getNombreRomainDe(nombre - 50);

			if (nombre < 100)
				return getNombreParticulierRomain(90)
						+ getNombreRomainDe(nombre - 90);

		}
		// Values above 100 have no entry and none of the branches above, so they return null.
		return nombreParticulierRomain;
	}

	private static String getNombreParticulierRomain(int nombre) {

		// Only 1 to 10, 40, 50, 90 and 100 have entries; any other value gives null.
		switch (nombre) {

		case 1: {
			return "I";
		}
		case 2: {
			return "II";
		}
		case 3: {
			return "III";
		}
		case 4: {
			return "IV";
		}
		case 5: {
			return "V";
		}
		case 6: {
			return "VI";
		}
		case 7: {
			return "VII";
		}
		case 8: {
			return "VIII";
		}
		case 9: {
			return "IX";
		}
		case 10: {
			return "X";
		}
		case 40: {
			return "XL";
		}
		case 50: {
			return "L";
		}
		case 90: {
			return "XC";
		}
		case 100: {
			return "C";
		}

		}
		return null;
	}

	/**
	 * Comparaison de 2 nombres decimaux, dont un peut etre tres grand
	 * 
	 * @return -1, 0 ou 1
	 * @throws Exception
	 */
	private static int comp(String astring, String bstring) throws Exception {
		// Length decides first, which holds for digit strings without sign or leading zeros: 99
		// against 100 gives -1 without parsing. Equal lengths are compared as doubles.
		int alength = astring.length();
		int blength = bstring.length();
		if (alength < blength) {
			return -1;
		} else if (alength > blength) {
			return 1;
		} else {
			double adouble = Double.parseDouble(astring);
			double bdouble = Double.parseDouble(bstring);
			if (adouble < bdouble) {
				return -1;
			} else if (adouble > bdouble) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	public static void main(String[] args) {
		BigDecimal db = new BigDecimal("20000000000000");
		System.out.println(db.toPlainString());

	}

}
