/*
 * Splash screen that starts a background task and ad setup. The task unpacks the bundled
 * featured-skins archive to external storage when its marker file is missing, then waits half a
 * second and opens FeaturedSkinsActivity.
 */
package com.syretro.mcpeskinstudio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        UnpackFeaturedSkinsTask unpackTask = new UnpackFeaturedSkinsTask();
        // The URL argument is passed to the task, but doInBackground never reads it.
        unpackTask.execute("http://updates.example/apps/serversForMinecraftPe/update.html");
        Advertising.initializeAppodeal(this, false);
    }

    private class UnpackFeaturedSkinsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            // If this text file is missing, the whole archive is extracted again; if it exists,
            // extraction is skipped.
            File checkFeaturedSkins = new File(Environment.getExternalStorageDirectory() + "/ExampleDev/MCPESkinStudio/FeaturedSkins/FeatSkins/feat_skins.txt"); //Check if file exists
            if(!checkFeaturedSkins.exists()) {
                Decompress.unzipFromAssets(SplashActivity.this, "raw/featured_skins.zip", Environment.getExternalStorageDirectory() + "/ExampleDev/MCPESkinStudio/FeaturedSkins/");
            }
            // The timer starts only after any extraction finishes, so the next screen sees the
            // unpacked files.
            setupTimer();
                return "";
        }
    }

    /**
     * Sleeps five times for 100 ms, then opens the main screen. finish runs in the finally block,
     * so the splash closes even when the wait is interrupted and navigation is skipped.
     */
    public void setupTimer() {
        Thread timer = new Thread(){
            public void run(){
                try{
                    try {
                        int waited = 0;
                        while(waited < 500) { //wait 500 ms in 100 ms steps
                            sleep(100);
                            waited += 100;
                        }
                        gotoMain();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }finally{
                    finish();
                }
            }
        };
        timer.start();
    }

    public void gotoMain() {
        Intent intent = new Intent(SplashActivity.this, FeaturedSkinsActivity.class);
        startActivity(intent);
    }


}
