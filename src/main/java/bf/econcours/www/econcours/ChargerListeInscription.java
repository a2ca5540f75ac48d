/*
 * Feeds a ListView with one row per JSON object in an inscription array, showing four string
 * fields of each object in the inscription_item layout. getView fetches the object through
 * getItem. It inflates a new row only when Android offers no recycled view, and it caches that
 * row's TextViews in a ViewHolder stored as the view's tag, so later reuses skip the lookups.
 */
package bf.econcours.www.econcours;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargerListeInscription extends BaseAdapter {
	private Context activity;
	private JSONArray listeInscription;
	private LayoutInflater layoutInflater;
	private TextView textIdConcours, textIdInscription, textConcours, textLibCentre, textRecepisse;

	public ChargerListeInscription(Context c, JSONArray listeInscription) {
		super();
		this.activity = c;
		// The inflater is fetched once here and reused for every row that getView creates.
		this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listeInscription = listeInscription;
	}

	public int getCount() {
		return listeInscription.length();
	}

	public JSONObject getItem(int position) {
		if (listeInscription != null)
			return listeInscription.optJSONObject(position);
		else
			return null;
	}

	public long getItemId(int position) {
		// Every row reports the same id 0, so callers cannot tell rows apart by id and must use
		// the position.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject jsonObj = getItem(position);
		ViewHolder holder;

		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.inscription_item, null);

			holder = new ViewHolder();

			holder.idConcours = (TextView) convertView.findViewById(R.id.idConcours);
			holder.idInscription = (TextView) convertView.findViewById(R.id.idInscription);
			holder.libelleCentre = (TextView) convertView.findViewById(R.id.idlibelleCentre);
			holder.libelleConcours = (TextView) convertView.findViewById(R.id.id_libConcours);

			// The else branch reads this tag back, so a recycled view always carries its holder.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// optString gives an empty string for a missing key, so an object lacking a field shows an
		// empty cell instead of throwing.
		if (jsonObj != null) {

			holder.libelleConcours.setText(jsonObj.optString("libelleConcours"));
			holder.idConcours.setText(jsonObj.optString("idConcours"));
			holder.idInscription.setText(jsonObj.optString("idInscription"));
			holder.libelleCentre.setText(jsonObj.optString("libelleCentre"));
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView idConcours, idInscription, libelleConcours, libelleCentre;

	}
}
