/*
 * Adds a settings row whose slider sets the device's music stream volume. onCreateView reads the
 * stream's maximum and current level from AudioManager, builds a row with a title, a spacer, the
 * slider and a "level/max" label, and raises a muted stream to level 1. onProgressChanged only
 * refreshes the label while the slider is dragged. onStopTrackingTouch applies the level to the
 * stream and saves it under this preference's key. The audio manager and the maximum are set only
 * in onCreateView, so the callbacks rely on the view having been built first.
 */
package gpr.apps.desertgold;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class Volumen extends Preference implements SeekBar.OnSeekBarChangeListener
{	
	/**
	 * Set in onCreateView and used again on release to apply the chosen level.
	 */
	AudioManager audioManager;
	/**
	 * Upper end of the slider and the denominator in the label, read from the device in
	 * onCreateView.
	 */
	int maxVol;
	/**
	 * Last level seen by onProgressChanged; onStopTrackingTouch saves and applies this value.
	 */
	int progress;
	private TextView monitorBox;
    
    public Volumen(Context context) 
    {
         super(context);
    }

    public Volumen(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public Volumen(Context context, AttributeSet attrs, int defStyle) 
    {
         super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        // The slider's range comes from the device, so each slider step matches one step of the
        // stream itself.
        maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);    	
    	
        monitorBox = new TextView(getContext());  

        TextView volText = new TextView(getContext());        
    	TextView textX = new TextView(getContext());
        SeekBar volBar = new SeekBar(getContext());    
        LinearLayout layout = new LinearLayout(getContext());
                
        //LAYOUT PARAMETERS
        LinearLayout.LayoutParams paramsx = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 80);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        params2.weight = 1;
        // The fixed width keeps the slider from moving when the level gains or loses a digit.
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.CENTER;
           
        //LINEAR LAYOUT
        layout.setPadding(25, 5, 0, 5);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        //EMPTY SPACER SETTING THE ROW HEIGHT
		textX.setLayoutParams(paramsx);
        
        // VOLUME TEXT
        volText.setText(getTitle()); //NOMBRE DE LA OPCION
        volText.setTextSize(20);
        volText.setTypeface(Typeface.SANS_SERIF);
        volText.setTextColor(Color.WHITE);
        volText.setGravity(Gravity.LEFT);
        volText.setLayoutParams(params1);
        
        // VOLUME SEEKBAR
	    volBar.setMax(maxVol);
	    volBar.setProgress(curVol);
	    volBar.setLayoutParams(params2);
	    volBar.setOnSeekBarChangeListener(this); //LISTENER
	    volBar.setPadding(15, 0, 10, 0);
        
	    // VOLUME VALUE
	    monitorBox.setTextSize(12);
	    monitorBox.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
	    monitorBox.setLayoutParams(params3);
	    monitorBox.setPadding(4, 0, 0, 0);

	    // A stream at 0 is raised to 1 on both the slider and the audio manager, so the row never
	    // opens at silence. The final 0 passes no flags, so no system volume panel is shown.
	    if (volBar.getProgress() == 0)
	    {
	    	volBar.setProgress(1);	
	    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,1, 0);
	    }

	    progress = volBar.getProgress();

	    // Levels below 10 get a leading space so they line up with two-digit levels, e.g. level 7
	    // with a maximum of 15 shows " 7/15".
	    if (volBar.getProgress() < 10)
	    	monitorBox.setText(" " + progress + "/" + maxVol);
	    else
	    	monitorBox.setText(progress + "/" + maxVol);
	    //ADD VIEWS
        layout.addView(volText);
	    layout.addView(textX);
	    layout.addView(volBar);
        layout.addView(monitorBox);
        
	    // Gives the row the standard widget_frame id from the platform's R class.
	    layout.setId(android.R.id.widget_frame);
        return layout;
    }
    
	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromTouch)
	{
		progress = seekBar.getProgress();

		if (seekBar.getProgress() < 10)
			monitorBox.setText(" " + progress + "/" + maxVol);
		else
			monitorBox.setText(progress + "/" + maxVol);

	}

	@Override
	public void onStartTrackingTouch(SeekBar sb)
	{
			
	}

	@Override
	public void onStopTrackingTouch(SeekBar sb) 
	{
		// Setting the progress here fires onProgressChanged at once, which sets progress to 1
		// before it is saved and applied. Releasing the slider at 0 therefore stores 1 and never
		// mutes the stream.
		if (sb.getProgress() == 0)	    	
			sb.setProgress(1);
		
		updatePreference(progress);	    
		// The level reaches the stream only on release, again with no flags so no system volume
		// panel appears.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0); // Asignar valor al sonido
	}

	private void updatePreference(int newValue) 
	{
	    SharedPreferences.Editor editor = getEditor();
	    // The key comes from this preference's own definition, whereas the delay row uses a fixed
	    // key.
	    editor.putInt(getKey(), newValue);
	    editor.commit();
	}	
}
