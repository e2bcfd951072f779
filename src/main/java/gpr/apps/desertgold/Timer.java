/*
 * Adds a settings row whose slider picks a delay from 0 to 30 seconds in steps of 5. onCreateView
 * builds a horizontal row with a title, a fixed-height spacer, the slider and a value label, then
 * moves the slider to the saved delay. onProgressChanged turns each slider position into seconds
 * and shows them, keeping the seconds in a field. onStopTrackingTouch saves that field under the
 * "time" key in milliseconds, so a drag is stored only once the finger is lifted.
 */
package gpr.apps.desertgold;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class Timer extends Preference implements SeekBar.OnSeekBarChangeListener
{	
	/**
	 * Value label, created in onCreateView before the slider gets its listener, so the callbacks
	 * always find it set.
	 */
	private TextView monitorTimeBox;
    int posicion = 0;
    /**
     * Highest slider position; at 5 seconds per step it gives the 30-second ceiling shown in the
     * label.
     */
    int maxTime = 6;
    /**
     * Delay in seconds from the last progress change; onStopTrackingTouch saves this value, not
     * the raw position.
     */
    int tiempoFinal = 0;
    
    public Timer(Context context) 
    {
         super(context);
    }

    public Timer(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public Timer(Context context, AttributeSet attrs, int defStyle) 
    {
         super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        monitorTimeBox = new TextView(getContext());  

        TextView timeText = new TextView(getContext());        
    	TextView textX = new TextView(getContext());
        SeekBar timeBar = new SeekBar(getContext());    
        LinearLayout layout = new LinearLayout(getContext());
                
        //LAYOUT PARAMETERS
        LinearLayout.LayoutParams paramsx = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 80);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        params2.weight = 1;
        // The fixed 80-pixel width keeps the slider from shifting when the label's text changes
        // length.
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.CENTER;
           
        //LINEAR LAYOUT
        layout.setPadding(25, 5, 0, 5);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        //EMPTY SPACER SETTING THE ROW HEIGHT
		textX.setLayoutParams(paramsx);
        
        // TIME TEXT
        timeText.setText(R.string.timer); //NOMBRE DE LA OPCION
        timeText.setTextSize(20);
        timeText.setTypeface(Typeface.SANS_SERIF);
        timeText.setTextColor(Color.WHITE);
        timeText.setGravity(Gravity.LEFT);
        timeText.setLayoutParams(params1);
        
        // TIME SEEKBAR
		timeBar.setMax(maxTime);
	    timeBar.setProgress(0);
	    timeBar.setLayoutParams(params2);
	    timeBar.setOnSeekBarChangeListener(this); //LISTENER
	    timeBar.setPadding(15, 0, 10, 0);
        
	    // TIME VALUE
	    monitorTimeBox.setTextSize(12);
	    monitorTimeBox.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
	    monitorTimeBox.setLayoutParams(params3);
	    monitorTimeBox.setPadding(4, 0, 0, 0);
	    // Needed when the saved delay is 0: moving the progress from 0 to 0 fires no change
	    // callback, so this text stays as the label.
	    monitorTimeBox.setText(" 0/30s");
	    // The saved delay moves the bar, and onProgressChanged sets the label to match.
	    timeBar.setProgress(getSharedPreferences().getInt("time", 0) / 5000);

	    //ADD VIEWS
        layout.addView(timeText);
	    layout.addView(textX);
	    layout.addView(timeBar);
        layout.addView(monitorTimeBox);
        
	    // Gives the row the standard widget_frame id from the platform's R class.
	    layout.setId(android.R.id.widget_frame);
        return layout;
    }
    
	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromTouch)
	{
		posicion = seekBar.getProgress();
			
		// Each step adds 5 seconds, so position 3 gives 15. Positions stay within 0 to 6 because
		// maxTime caps the bar.
		if (posicion == 0)
			tiempoFinal = 0;
		else if (posicion == 1)
			tiempoFinal = 5;
		else if (posicion == 2)
			tiempoFinal = 10;
		else if (posicion == 3)
			tiempoFinal = 15;
		else if (posicion == 4)
			tiempoFinal = 20;
		else if (posicion == 5)
			tiempoFinal = 25;
		else if (posicion == 6)
			tiempoFinal = 30;

			
		// Positions 0 and 1 give the one-digit values 0 and 5, so a leading space keeps them as
		// wide as 10 to 30.
		if  (seekBar.getProgress() < 2)		
			monitorTimeBox.setText(" " + tiempoFinal + "/30s");
		else
			monitorTimeBox.setText(tiempoFinal + "/30s");
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar sb)
	{
			
	}

	@Override
	public void onStopTrackingTouch(SeekBar sb) 
	{
		// Saving only on release avoids a write for every step while the slider is dragged.
		updatePreference(tiempoFinal);
	}

	private void updatePreference(int newTime)
	{
	    SharedPreferences.Editor editor = getEditor();
	    // Stored in milliseconds, so 15 becomes 15000; onCreateView divides by 5000 to get
	    // position 3 back.
	    editor.putInt("time", newTime*1000);
	    editor.commit();
	}	
}
