/*
 * Shows an about screen that adds the installed app version to the version label, opens an
 * external invite link on request, and closes when its back button handler runs.
 */
package com.telmerex.motionblur;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity{

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView versionTextView= findViewById(R.id.versão);
        // Fallback shown if the package manager cannot find this app's own package.
        String versionName = "Version Not Found";

        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // Appends to the text already in the label, so the layout supplies the prefix and the
        // version name follows after a space.
        versionTextView.setText(versionTextView.getText().toString()+" "+versionName);
    }

    public void discord(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://discord.gg/example"));
        startActivity(intent);
    }

    public void voltar(View v){
        finish();
    }
}
