/*
 * Static helpers for building iText PDF content: factory methods return configured PdfPTable,
 * PdfPCell and Chunk objects that callers then add to a Document themselves. Every builder that
 * takes text replaces null with "-". insertBasDePage works on a finished PDF file and rewrites it
 * in place with a footer line stamped on every page.
 */
package bf.econcours.www.utils;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

public class PdfTableUtils {

	public static PdfPTable createTable(int nombreDeCellule) throws Exception {
		return new PdfPTable(nombreDeCellule);
	}

	/**
	 * Horizontal alignment goes on the paragraph, not the cell, because content added with
	 * addElement takes its alignment from its own elements. Vertical alignment still applies to
	 * the cell.
	 */
	public static PdfPCell createCell(int border, String text, int alignement,
			int verticalAlignement, float fontsize) throws Exception {
		text = text == null ? "-" : text;
		Chunk texte = new Chunk(text, FontFactory.getFont(
				null, fontsize, Font.NORMAL));
		Paragraph paragraphe = new Paragraph(texte);
		paragraphe.setAlignment(alignement);

		PdfPCell cell = new PdfPCell();
		cell.addElement(paragraphe);
		cell.setBorder(border);
		cell.setVerticalAlignment(verticalAlignement);
		return cell;
	}

	public static PdfPCell createCell(String text, int alignement,
			int verticalAlignement, int colspan, int rowspan, float fontsize)
			throws Exception {
		PdfPCell cell = new PdfPCell();

		text = text == null ? "-" : text;
		Chunk texte = new Chunk(text, FontFactory.getFont(
				"Times", fontsize));
		Paragraph paragraphe = new Paragraph(texte);
		paragraphe.setAlignment(alignement);

		cell.setVerticalAlignment(verticalAlignement);
		cell.setColspan(colspan);
		cell.setRowspan(rowspan);
		cell.addElement(paragraphe);
		return cell;
	}

	/**
	 * The type argument is passed straight to getFont as the font style, for example Font.BOLD.
	 */
	public static PdfPCell createCell(String text, int alignement,
			int verticalAlignement, int colspan, int rowspan, float fontsize,
			int type) throws Exception {
		PdfPCell cell = new PdfPCell();

		text = text == null ? "-" : text;
		Chunk texte = new Chunk(text, FontFactory.getFont(
				FontFactory.TIMES_ROMAN, fontsize, type));
		Paragraph paragraphe = new Paragraph(texte);
		paragraphe.setAlignment(alignement);

		cell.setVerticalAlignment(verticalAlignement);
		cell.setColspan(colspan);
		cell.setRowspan(rowspan);
		cell.addElement(paragraphe);
		return cell;
	}

	/**
	 * Returns an empty spanning cell, vertically centred, for the caller to fill.
	 */
	public static PdfPCell createCell(int colsapn, int rowspan)
			throws Exception {
		PdfPCell cell = new PdfPCell();
		cell.setColspan(colsapn);
		cell.setRowspan(rowspan);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		return cell;
	}

	/**
	 * Here horizontal alignment is set on the cell itself, which only applies to content given as
	 * a phrase, not to content added with addElement.
	 */
	public static PdfPCell createCell(int border, int horizontalAlignement,
			int verticalAlignement) throws Exception {
		PdfPCell cell = new PdfPCell();
		cell.setBorder(border);
		cell.setHorizontalAlignment(horizontalAlignement);
		cell.setVerticalAlignment(verticalAlignement);
		return cell;
	}

	public static Chunk createTexte(String texte, float fontsize, int font,
			BaseColor color) {
		texte = texte == null ? "-" : texte;
		// A null color selects the getFont overload without a color argument.
		return color == null ? new Chunk(texte, FontFactory.getFont(
				FontFactory.TIMES_ROMAN, fontsize, font)) : new Chunk(texte,
				FontFactory.getFont(FontFactory.TIMES_ROMAN, fontsize, font,
						color));
	}

	/**
	 * For example, passage 3 adds one paragraph holding three line breaks. Zero or a negative
	 * value adds an empty paragraph.
	 */
	public static void sauterDe(int passage, Document document)
			throws DocumentException {
		Paragraph paragraph = new Paragraph();
		for (int i = 0; i < passage; i++) {
			paragraph.add(Chunk.NEWLINE);
		}
		document.add(paragraph);
	}

	public static void insertBasDePage(File fichier) throws Exception {
		// PdfReader buffers the whole stream, so the same file can then be truncated and rewritten
		// by the stamper's output stream.
		PdfReader controle = new PdfReader(new FileInputStream(fichier));
		PdfStamper stamper = new PdfStamper(controle, new FileOutputStream(
				fichier));
		int pageN = controle.getNumberOfPages();
		// The date is taken once, so all pages show the same timestamp.
		Date date = new Date();

		Font ffont = FontFactory.getFont(FontFactory.HELVETICA, 9);

		// iText numbers pages from 1.
		for (int i = 1; i <= pageN; i++) {
			// Under-content is drawn beneath the page's existing content, so anything already in
			// that corner can hide the footer.
			PdfContentByte over = stamper.getUnderContent(i);
			String ligne1 = "\u00a9 e-Concours " + DateUtils.toStringFr(date) + " "
					+ DateUtils.heureToStringFr(date);
			// Coordinates are points from the bottom-left corner, with no rotation.
			ColumnText.showTextAligned(over, Element.ALIGN_LEFT, new Phrase(
					ligne1, ffont), 30, 20, 0);
		}
		// Closing the stamper writes the output, so it must happen before the reader is closed.
		stamper.close();
		controle.close();
	}
}
