/*
 * Adapter that shows each concours object of a JSONArray as one row, rendering its
 * "libelleConcours" field as HTML in item_concours. Row views are recycled, and their TextView is
 * cached in a ViewHolder kept in the view's tag. With a null array, getCount returns 0 and getItem
 * returns null; an item's id equals its position.
 */
package bf.econcours.www.econcours;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargerListeConcoursOuvert extends BaseAdapter {
    private ConcoursOuverts concoursOuverts;
    JSONArray jsonArray;
    private LayoutInflater layoutInflater;

    public ChargerListeConcoursOuvert(ConcoursOuverts context, JSONArray jsonArray) {
        this.concoursOuverts = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        if (null == jsonArray) {
            return 0;
        }
        return this.jsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        if (null == this.jsonArray) {
            return null;
        }
        // An index out of range or an element that is not an object yields null rather than an
        // exception.
        return this.jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject data = this.getItem(position);
        final ViewHolder holder;

        if (convertView == null) {
            layoutInflater = (LayoutInflater) concoursOuverts.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // No parent is given to inflate, so the list does not supply layout params for the
            // item's root.
            convertView = layoutInflater.inflate(R.layout.item_concours, null);
            holder = new ViewHolder();

            holder.nom = convertView.findViewById(R.id.id_nom);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // API 24 and later take the compact-mode overload of Html.fromHtml; earlier versions use
        // the single-argument call. optString turns a missing "libelleConcours" into an empty row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.nom.setText(Html.fromHtml(data.optString("libelleConcours"),Html.FROM_HTML_MODE_COMPACT));
        }
        else {
            holder.nom.setText(Html.fromHtml(data.optString("libelleConcours")));
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView nom;
    }
}
