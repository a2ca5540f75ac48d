/*
 * Shows the splash layout, then a background thread waits two seconds, starts LoginActivity and
 * finishes this activity so that back does not return here. The finally block makes the navigation
 * happen even if the sleep is interrupted.
 */
package bf.econcours.www.econcours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Intent in = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(in);
                    finish();
                }
            }
        };
        thread.start();

    }


}
