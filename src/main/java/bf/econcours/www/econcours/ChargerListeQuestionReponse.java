/*
 * Lists question and answer pairs from a JSON array for QuestionReponseActivity, inflating
 * question_reponse_item rows and recycling them through a ViewHolder kept in each view's tag. The
 * answer text is parsed as HTML, so markup in the reponse field is rendered rather than shown raw.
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

public class ChargerListeQuestionReponse extends BaseAdapter {
	QuestionReponseActivity qrActivity;
	JSONArray jsonArray;
	ViewHolder holder = new ViewHolder();

	public ChargerListeQuestionReponse(QuestionReponseActivity activity, JSONArray jsonArray) {
		qrActivity = activity;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		// A null array is treated as an empty list, and getItem returns null to match.
		if (jsonArray == null) {
			return 0;
		} else {
			return jsonArray.length();
		}
	}

	@Override
	public JSONObject getItem(int position) {
		if (jsonArray == null) {
			return null;
		} else {
			return jsonArray.optJSONObject(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject jsonObj = getItem(position);

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) qrActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.question_reponse_item, null);
			// The shared holder field is replaced for every new or recycled row, so it always
			// points at the row being bound.
			holder = new ViewHolder();

			holder.question = (TextView) convertView.findViewById(R.id.idquestion);
			holder.reponse = (TextView) convertView.findViewById(R.id.idreponse);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.question.setText(jsonObj.optString("question"));
		String indication = jsonObj.optString("reponse");

		// From API 24 the overload that takes a flag is used; older devices only have the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			holder.reponse.setText(Html.fromHtml(indication,Html.FROM_HTML_MODE_COMPACT));

		}else {
			holder.reponse.setText(Html.fromHtml(indication));

		}
		return convertView;
	}

	public static class ViewHolder {
		TextView question;
		TextView reponse;
	}
}
