/*
 * Lets the user preview a video and pick output resolution, frame rate and blur intensity, then
 * builds an FFmpeg argument array and hands it, with related extras, to ExportActivity. onCreate
 * reads the source URI and name from the intent, attaches listener classes to the VideoView, and
 * keeps the spinner and seek bar choices in fields that export() reads later. The edited name
 * moves through the shared preference key newVideoName: onCreate clears it, and saveVideoName
 * writes it on back presses and after an export starts. onStart measures free external storage,
 * which export() uses for its space check, and onPause and onResume keep the playback position
 * across pauses. A banner and two interstitials load on creation, and the stored interstitial is
 * shown the first time the options panel is opened.
 */
package com.telmerex.motionblur;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.editor.listeners.DialogOkListener;
import app.editor.listeners.OnCompletionListenerImpl;
import app.editor.listeners.OnErrorListenerImpl;
import app.editor.listeners.OnPreparedListenerImpl;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class EditorActivity extends AppCompatActivity{

    public Uri videoUri;
    public String videoName, outputName,
            extension;
    /**
     * lastBackPressTime drives the double-press exit in onBackPressed; savedPosition holds the
     * playback position in milliseconds from onPause until onResume.
     */
    public long lastBackPressTime = 0, savedPosition;
    public Toast toast;
    /**
     * resolution and fps are set from spinner positions, and intensity from the seek bar as
     * progress + 1; export() reads all three to build the filter chain.
     */
    public int videoDuration, videoSize, fps, intensity = 5, resolution;
    public ConstraintLayout optionsLayout;
    public EditText editVideoName;
    public SeekBar intensitySeekBar;
    public TextView intensityText;
    public AlertDialog dialog;
    public Activity activity;
    public VideoView videoView;
    /**
     * A stored videoSize equal to this value means no size was saved, so export() measures the
     * file length instead.
     */
    public static final int UNKNOWN_SIZE = 0;
    public AdView adView;
    public InterstitialAd interstitialAd;
    /**
     * Counts shows of the stored interstitial, so options() shows it at most once per activity
     * instance.
     */
    public int adShowCount = 0;
    /**
     * Free external storage in whole MiB, refreshed in every onStart.
     */
    public long freeSpaceMb = 0;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        //ADMOB____________________________________________________________
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        activity = this;
        // This interstitial is shown as soon as it loads and is not kept in a field.
        InterstitialAd.load(
                this,
                "ADMOB_INTERSTITIAL_AD_UNIT_ID_1",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd.show(activity);
                    }
                });

        // This interstitial is only stored in the interstitialAd field; options() shows it later.
        InterstitialAd.load(
                this,
                "ADMOB_INTERSTITIAL_AD_UNIT_ID_2",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("AdMob", "onAdLoaded");
                    }
                });
        final Bundle intentExtras = getIntent().getExtras();
        videoUri = Uri.parse(intentExtras.getString("videoPath"));
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears any name left by an earlier editor session, so export() falls back to videoName
        // until saveVideoName writes a new one.
        editor.putString("newVideoName", null);
        editor.apply();
        videoName = intentExtras.getString("videoName");
        videoView = findViewById(R.id.videoView);
        intensitySeekBar = findViewById(R.id.seekIntensity);
        intensityText = findViewById(R.id.intensityTxt);
        if(videoUri == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Erro inesperado").setMessage("Se isso aconteceu, " +
                    "mande um email para suporte@app.example").setPositiveButton("Ok", new DialogOkListener(this));
            dialog = builder.create();
            dialog.show();

        }
        // The seek bar is zero-based, so the label shows progress + 1, the same 1-based value the
        // listener below stores in intensity.
        intensityText.setText(String.valueOf(intensitySeekBar.getProgress() + 1));
        videoView.setVideoURI(videoUri);
        final OnPreparedListenerImpl onPreparedListener = new OnPreparedListenerImpl(this);
        videoView.setOnPreparedListener(onPreparedListener);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        videoView.setOnErrorListener(new OnErrorListenerImpl(this, builder));
        final OnCompletionListenerImpl onCompletionListener = new OnCompletionListenerImpl(this);
        videoView.setOnCompletionListener(onCompletionListener);
        optionsLayout = findViewById(R.id.optionsLayout);
        editVideoName = findViewById(R.id.editVideoName);
        TextView extensionText = findViewById(R.id.txtExtensão);
        // These are the values the spinner listeners assign for position 0.
        resolution = 360;
        fps = 30;

        videoSize = sharedPreferences.getInt("videoSize", UNKNOWN_SIZE);

        // Only the last dot counts: "a.b.mp4" yields extension ".mp4", and a name with no dot
        // yields the whole name.
        String[] nameSplit = videoName.split("\\.");
        extension = "." + nameSplit[nameSplit.length - 1];
        extensionText.setText(extension);
        // Removes every occurrence of the extension text, so clip.mp4 shows clip in the editable
        // field while the label shows .mp4.
        editVideoName.setText(videoName.replace(extension, ""));
        Spinner fpsSpinner = findViewById(R.id.spinnerFps);
        Spinner resolutionSpinner = findViewById(R.id.spinnerResolution);
        ArrayAdapter<CharSequence> adapterResolution = ArrayAdapter.createFromResource(this,
                R.array.resolutionArray, android.R.layout.simple_spinner_item);
        adapterResolution.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        resolutionSpinner.setAdapter(adapterResolution);
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of resolutionArray, and any other position leaves
                // resolution unchanged.
                switch (position){
                    case 0:
                        resolution = 360;
                        break;
                    case 1:
                        resolution = 540;
                        break;
                    case 2:
                        resolution = 720;
                        break;
                    case 3:
                        resolution = 1080;
                        break;
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        ArrayAdapter<CharSequence> adapterFps = ArrayAdapter.createFromResource(this,
                R.array.fpsArray, android.R.layout.simple_spinner_item);
        adapterFps.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fpsSpinner.setAdapter(adapterFps);
        fpsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of fpsArray, and any other position leaves fps
                // unchanged.
                switch (position){
                    case 0:
                        fps = 30;
                        break;
                    case 1:
                        fps = 60;
                        break;
                    case 2:
                        fps = 90;
                        break;
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                intensity = progress + 1;
                intensityText.setText(String.valueOf(intensity));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onStart() {
        // Computes free bytes on external storage as available blocks times block size, then
        // formats them for the free-space label.
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableBytes = stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
        // 1048576 is 1024 × 1024, so the division gives whole MiB, rounded down.
        freeSpaceMb = availableBytes / 1048576;
        TextView txtFreeSpace = findViewById(R.id.txtFreeSpace);
        // Math.abs(Long.MIN_VALUE) is still negative, so that one value is mapped to
        // Long.MAX_VALUE before the size comparisons.
        long absBytes = (availableBytes == Long.MIN_VALUE ?
                Long.MAX_VALUE : Math.abs(availableBytes));
        String sizeToShow;
        // Below 1024 bytes the raw count is shown with a B suffix, without a decimal.
        if (absBytes < 1024) sizeToShow =  availableBytes + " B";
        else {
            final CharacterIterator ci = new StringCharacterIterator("KMGTPE");
            long value = absBytes;
            // Compares against the constant shifted right by 40, 30, 20, 10 and 0 bits, and each
            // passing step divides value by 1024 and moves to the next unit letter. A 5 GiB value
            // passes the first two steps and fails the third, so it is divided twice to 5120 and
            // stops on G.
            for (int i = 40; i >= 0 && absBytes > 0xfffccccccccccccL >> i; i -= 10) {
                value >>= 10;
                ci.next();
            }
            value *= Long.signum(availableBytes);
            // The last division by 1024.0 supplies one decimal place, so 5120 prints as 5.0 GB.
            sizeToShow = String.format("%.1f %cB", value / 1024.0, ci.current());
        }
        txtFreeSpace.setText(this.getResources().getString(R.string.espaçoLivre) + " " + sizeToShow);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adView != null){
            adView.removeAllViews();
            adView.destroy();
        }
    }
    @Override
    public void onBackPressed(){
        saveVideoName();
        // An open options panel is closed first. With the panel closed, a first press shows a
        // hint, and a second press within 1500 ms cancels that hint and exits through ExitHelper.
        if(optionsLayout.getVisibility()  == View.VISIBLE)optionsLayout.setVisibility(View.GONE);
        else if (this.lastBackPressTime < System.currentTimeMillis() - 1500) {
            toast = Toast.makeText(this, "Pressione o Botão Voltar Novamente", Toast.LENGTH_SHORT);
            toast.show();
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            if (toast != null) {
                toast.cancel();
            }
            ExitHelper.exit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
        // getCurrentPosition gives milliseconds as an int, so the long holds it without loss.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
        // savedPosition came from an int, so the string round trip fits. Before any pause it is 0,
        // and the seek goes to the start.
        int convertedSavedPosition = Integer.parseInt(String.valueOf(savedPosition));
        videoView.seekTo(convertedSavedPosition);
    }

    public void options(View v){
        // Runs only if the second interstitial has loaded, and only before the first show.
        if(adShowCount == 0 && interstitialAd != null){
            interstitialAd.show(activity);
            adShowCount++;
        }
        if (optionsLayout.getVisibility()  == View.GONE) optionsLayout.setVisibility(View.VISIBLE);
        else optionsLayout.setVisibility(View.GONE);
    }

    public void voltar(View v){
        finish();
    }

    public void export(View v) {
        String newVideoName;
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String verificaNome = sharedPreferences.getString("newVideoName", null);
        // A missing or empty stored name falls back to the original file name.
        if (verificaNome != null && !verificaNome.equals("")) newVideoName = verificaNome;
        else newVideoName = videoName;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("newVideoName", newVideoName);
        editor.apply();
        int currentVideoSize = videoSize;
        if(currentVideoSize == UNKNOWN_SIZE){
            String fullPath = videoUri.getPath();
            File file = new File(fullPath);
            // The file length in KiB. The check below compares it with freeSpaceMb × 1000, an
            // approximate KiB figure.
            currentVideoSize = Integer.parseInt(String.valueOf(file.length() / 1024));
        }
        // A 100000 KiB video needs 350000 < freeSpaceMb × 1000, that is, more than 350 MiB free. A
        // name longer than 100 characters is also refused.
        if(editVideoName.getText().toString().length() <= 100 && currentVideoSize * 3.5 < freeSpaceMb * 1000){
            Intent intent = new Intent(this, ExportActivity.class);
            File fileFolder = new File(getExternalFilesDir(null), ".tempfiles");

            if(!fileFolder.exists())
                if(!fileFolder.mkdir() && !fileFolder.mkdirs())
                    Toast.makeText(getApplicationContext(), "Falha ao criar diretório .tempfiles", Toast.LENGTH_LONG).show();

            // FFmpeg reads its input from a path in .tempfiles named after the source video; this
            // method does not write that file.
            String tempVideoPath = new File(fileFolder.getAbsolutePath(), videoName).getAbsolutePath();
            // Builds ten copies of intensity separated by spaces: the initial value plus nine
            // appended in the loop. Intensity 5 gives 5 5 5 5 5 5 5 5 5 5.
            StringBuilder weights = new StringBuilder(intensity + "");
            int x = 9;
            do{
                weights.append(" ").append(intensity);
                x--;
            }while (x > 0);
            // In FFmpeg, a width of -2 keeps the aspect ratio with an even width, scaled to the
            // chosen height.
            final String scaleFilter = "scale=" + "-2:" + resolution + ",";
            float speed = 0;
            // Maps intensity bands to the interpolation rate: 1–4 gives 130, up to 7 gives 165,
            // and so on up to 20, which gives 240.
            if(intensity <= 4) speed = 130.0f;
            else if(intensity <= 7) speed = 165.0f;
            else if(intensity <= 10) speed = 170.0f;
            else if(intensity <= 13) speed = 190.0f;
            else if(intensity <= 16) speed = 200.0f;
            else if(intensity <= 20) speed = 240.0f;
            // The chain first sets 30 fps, then interpolates to speed frames per second with
            // minterpolate, then blends intensity consecutive frames with tmix. framerate then
            // drops to the chosen fps. Intensity 5 gives minterpolate=165.0 and tmix=5.
            final String unprocFilters = "framerate=30,minterpolate=" + speed +
                    ":search_param=32,tmix=" + intensity + ":weights='" + weights + "'";
            final String removeFramesFilter = ",framerate=" + fps;
            String filters = scaleFilter + unprocFilters + removeFramesFilter;
            // The empty last slot, index 12, takes the output path once a free file name is found.
            String[] complexCommand = {"-i", tempVideoPath, "-filter:v", filters, "-c:a", "aac",
                    "-c:v", "libx264", "-crf", "15", "-strict", "-2",""};
            String resolutionFps = " (" + resolution + "p " + fps + "FPS).";
            // Replaces every dot with the resolution and fps tag, so clip with .mp4 at 720p and 60
            // fps gives clip (720p 60FPS).mp4. The path uses underscores in place of spaces.
            String outputName = (editVideoName.getText().toString() + extension).
                    replace(".", resolutionFps);
            String outputPath = getOutputDirectory() + outputName.replaceAll(" ", "_");
            File alreadyExistsFile = new File(outputPath);
            String unProcNewName = outputName;
            boolean alreadyExists = alreadyExistsFile.exists();
            int counter = 0;
            if(alreadyExists){
                // Appends " (n)" before the extension until the name is free
                do {
                    counter++;
                    // The first clash inserts (1) before the dot. Each later pass renames (n-1) to
                    // (n), giving clip (720p 60FPS) (2).mp4 and so on.
                    if(counter > 1) unProcNewName = unProcNewName.replace("(" + (counter - 1)+ ")", "("+ counter +")");
                    else unProcNewName = unProcNewName.replace(".", " (" + counter + ").");
                    outputPath = getOutputDirectory() + unProcNewName.replaceAll(" ", "_");
                    alreadyExistsFile = new File(outputPath);
                }while (alreadyExistsFile.exists());
            }
            outputName = unProcNewName;
            // Fills slot 12 with the same underscored path that passed the existence check.
            complexCommand[12] = getOutputDirectory() + outputName.replaceAll(" ", "_");
            // Stored with underscores and sent as the videoName extra, so ExportActivity sees the
            // same file name as the command.
            this.outputName = outputName.replaceAll(" ", "_");
            intent.putExtra("comando", complexCommand);
            intent.putExtra("videoPath", videoUri.toString());
            intent.putExtra("newVideoPath", getOutputDirectory());
            intent.putExtra("videoName", this.outputName);
            intent.putExtra("extensão", extension);
            intent.putExtra("videoDuration", videoDuration);
            intent.putExtra("intensity", intensity);
            intent.putExtra("atualVideoName", videoName);
            startActivity(intent);
            // Stores the current field text under newVideoName, replacing the value written above.
            saveVideoName();
            optionsLayout.setVisibility(View.GONE);
        } else if(editVideoName.getText().toString().length() > 100){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nomeArquivo) +
                    " " + editVideoName.getText().toString().length() + "/100", Toast.LENGTH_LONG).show();
        } else if(currentVideoSize * 3.5 > freeSpaceMb * 1000){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.semEspaço),
                    Toast.LENGTH_LONG).show();
        }
    }

    public String getOutputDirectory(){
        File fileNoSdcard = getExternalFilesDir(null);
        File fileFolder = new File(fileNoSdcard, "VideoVelocity");
        if(!fileFolder.exists())
            if(!fileFolder.mkdir() && !fileFolder.mkdirs())
                Toast.makeText(getApplicationContext(), "Falha ao criar diretório VideoVelocity", Toast.LENGTH_LONG).show();
        // The trailing slash lets callers append a file name directly.
        return fileFolder.getAbsolutePath() + "/";
    }
    /**
     * Persists the editable name, so export() can prefer it over the original name the next time
     * it runs.
     */
    public void saveVideoName(){
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("newVideoName", editVideoName.getText().toString());
        editor.apply();
    }

}
