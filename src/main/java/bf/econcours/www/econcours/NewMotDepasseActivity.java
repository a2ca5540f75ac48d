/*
 * Shows the activity_new_mot_depasse layout and adds no behaviour or listeners of its own.
 */
package bf.econcours.www.econcours;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class NewMotDepasseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mot_depasse);
    }
}
