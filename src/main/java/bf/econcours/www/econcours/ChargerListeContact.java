/*
 * Adapter showing the "valeur" string of each object in a JSONArray of contacts, one row per
 * element, with views recycled through a ViewHolder tag. The inflater is fetched once in the
 * constructor. getItem returns null and getItemId returns 0 for every row, so row data is reached
 * only through the array itself.
 */
package bf.econcours.www.econcours;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class ChargerListeContact extends BaseAdapter {
    private Context activity;
    private JSONArray listContact;
    private LayoutInflater layoutInflater;


    public ChargerListeContact(Context context, JSONArray listContact) {
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
        this.listContact = listContact;
    }

    @Override
    public int getCount() {
        // The array must not be null, since its length is read with no check.
        return this.listContact.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.contact_mail_item, null);
            holder = new ViewHolder();

            holder.nom = convertView.findViewById(R.id.id_mail_adresse);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing element or "valeur" key throws a JSONException that is swallowed. The TextView
        // then keeps its previous text, which for a recycled view is another row's value.
        try {
            holder.nom.setText(this.listContact.getJSONObject(i).getString("valeur"));
        } catch (JSONException e) {
        }


        return convertView;
    }

    public static class ViewHolder {
        TextView nom;
    }

}
