/*
 * Runs a one-screen pistol simulator. The trigger button or a shake of the device fires a shot,
 * which plays a sound, can vibrate and swaps the background to a picture with fewer rounds; the
 * reload button refills after a short delay. The shot counter num is the shared state: fire raises
 * it, vercargador resets it to 0, and its value picks the picture and whether shaking may fire.
 * onStart rereads the preferences every time the screen becomes visible, choosing the sound, the
 * picture family and an optional countdown that empties the magazine when it ends.
 */
package gpr.apps.desertgold;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.HashMap;

public class Desert extends Activity implements View.OnClickListener {

    private LinearLayout fondo;
    private Button reload, gatillo;
    private CountDownTimer cuenta;
    private Toast notificacion;
    Handler handler = new Handler();
    /**
     * Shots fired since the last refill: values 1 to 7 pick the partly empty pictures, and 8 or
     * more means empty.
     */
    private int num = 0;
    /**
     * Countdown length from the "time" preference. temporizador adds 1000 to it, so onStop's check
     * of >= 1 is true whenever a countdown was started.
     */
    int tiempo = 0;
    /**
     * BOOM and RELOAD are keys into soundPoolMap, not sound IDs themselves.
     */
    int BOOM = 1;
    int RELOAD = 2;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    AudioManager audioManager;
    int Volumen;

    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;
    /**
     * ID of the last stream played, kept so onStop can stop it.
     */
    private int streamID;

    private String fsound;
    String dtype;
    private boolean mover;
    Vibrator vibrador;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Boolean vibrar;
    Boolean showb;
    private static final int PREF = 2;
    private static final int MORE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Runs the rating check each time this activity is created.
        AppRater.appLaunched(this);

        // false applies the XML defaults only to keys not yet set, so the user's choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefsEditor = prefs.edit();

        //Seteo del Volumen
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int Volumen = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A muted music stream is raised to level 5 so the shots can be heard.
        if (Volumen == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        }

        vibrador = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Allows up to 4 overlapping streams on the music stream. Only the reload sound is loaded
        // here, because the shot sound depends on a preference and is loaded in onStart.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        soundPoolMap.put(RELOAD, soundPool.load(this, R.raw.recarga, 1));

        //Seteo fondo
        fondo = (LinearLayout) findViewById(R.id.Desert);

        //Asigno botones
        gatillo = (Button) findViewById(R.id.B_G);
        reload = (Button) findViewById(R.id.B_R);
        gatillo.setOnClickListener(this);
        reload.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Si ya se disparó, se vuelve a cargar el cargador.
        if (num != 0) {
            reload.setEnabled(false);
            vercargador();
        }


        // Read on every start, so changes made in the settings screen apply when the user returns.
        // BOOM is also remapped to the chosen sound here, because fire may have pointed it at the
        // tic sound.
        fsound = prefs.getString("sound", getString(R.string.normal));
        dtype = prefs.getString("type", getString(R.string.gold));
        showb = prefs.getBoolean("checkshow", true);
        tiempo = prefs.getInt("time", 0);
        vibrar = prefs.getBoolean("checkvibrar", true);
        mover = prefs.getBoolean("checkshake", true);

        //Defino el sonido
        if (fsound.equals(getString(R.string.power)))
            soundPoolMap.put(BOOM, soundPool.load(this, R.raw.t2, 1));
        else if (fsound.equals(getString(R.string.cs)))
            soundPoolMap.put(BOOM, soundPool.load(this, R.raw.t3, 1));
        else
            soundPoolMap.put(BOOM, soundPool.load(this, R.raw.t, 1));

        //El fondo
        //Oro
        if (showb)
            if (dtype.equals(getString(R.string.gold))) {
                // With show on, each type gets its full-magazine picture; the later else chain
                // belongs to if (showb) and sets the plain picture instead. A type matching none
                // of the strings leaves the background unchanged.
                fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg1));
            } else {
                if (dtype.equals(getString(R.string.tiger))) {
                    fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dti));
                } else {
                    //chromed
                    if (dtype.equals(getString(R.string.chromed))) {
                        fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dc));
                    } else {
                        //Gray
                        if (dtype.equals(getString(R.string.gray))) {
                            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d1));
                        } else {
                            //Black
                            if (dtype.equals(getString(R.string.black))) {
                                fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db1));
                            } else {
                                //Toy
                                if (dtype.equals(getString(R.string.toy))) {
                                    fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dt));
                                }
                            }
                        }
                    }
                }
            }

            //Sin el check
        else if (dtype.equals(getString(R.string.gold)))
            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg));
        else if (dtype.equals(getString(R.string.tiger)))
            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dti));
        else if (dtype.equals(getString(R.string.chromed)))
            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dc));
        else if (dtype.equals(getString(R.string.gray)))
            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d));
        else if (dtype.equals(getString(R.string.black)))
            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db));
        else if (dtype.equals(getString(R.string.toy)))
            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dt));

        //Temporizador
        if (tiempo >= 1) {
            // Only a positive time starts the countdown, so 0 means off.
            temporizador();
        }

        //Manejo del sensor!!
        mSensorListener = new ShakeEventListener();
        // Shaking fires only while shake is enabled and at most 7 shots are counted, so it stops
        // once the magazine is empty, whereas the trigger button keeps calling fire.
        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            public void onShake() {
                if (mover && num <= 7)
                    fire();
            }
        });
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

    }

    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the accelerometer is listened to only while
        // the activity is in front.
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mSensorListener);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the last sound played so it does not go on after the screen is left.
        soundPool.stop(streamID);
        // A started countdown is cancelled with its toast, and the saved time is reset to 0 so it
        // does not run again on the next onStart.
        if (tiempo >= 1) {
            cuenta.cancel();
            notificacion.cancel();
            prefsEditor.putInt("time", 0);
            prefsEditor.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        soundPool.release();
        finish();
    }

    public void playSound(int sound) {
        // Reads the music-stream level at each shot and passes it as both left and right volume,
        // with priority 1, no loop and normal rate.
        Volumen = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        streamID = soundPool.play(soundPoolMap.get(sound), Volumen, Volumen, 1, 0, 1f);
    }

    //BOTONES
    public void onClick(View v) {
        // Reload plays its sound at once, and the refill itself ends 1500 ms later through
        // recargar.
        switch (v.getId()) {
            case R.id.B_R:
                playSound(RELOAD);
                recargar();
                break;
            case R.id.B_G:
                fire();
                break;
        }
    }


    //Disparo
    private void fire() {
        playSound(BOOM);

        // The check runs before num is raised, so shots taken with 0 to 7 counted (the first
        // eight) vibrate for 100 ms, 150 ms after the sound.
        if (num <= 7)
            if (vibrar)
                handler.postDelayed(new Runnable() {
                    public void run() {
                        vibrador.vibrate(100);
                    }
                }, 150);

        num++;

        // The first shot turns reload back on. Per-shot pictures exist only for gold, black and
        // gray, and other types keep their background. Shot n shows picture n+1 of its family; for
        // example, the third gold shot shows dg4.
        if (num == 1)
            reload.setEnabled(true);

        //Imagenes si show==true
        if (showb)
            if (dtype.equals(getString(R.string.gold)))
                if (num == 1) {
                    fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg2));
                    reload.setEnabled(true);
                } else {
                    if (num == 2) {
                        fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg3));
                    } else {
                        if (num == 3) {
                            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg4));
                        } else {
                            if (num == 4) {
                                fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg5));
                            } else {
                                if (num == 5) {
                                    fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg6));
                                } else {
                                    if (num == 6) {
                                        fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg7));
                                    } else {
                                        if (num == 7)
                                            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg8));
                                    }
                                }
                            }
                        }
                    }
                }
            else if (dtype.equals(getString(R.string.black)))
                if (num == 1) {
                    fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db2));
                    reload.setEnabled(true);
                } else {
                    if (num == 2) {
                        fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db3));
                    } else {
                        if (num == 3) {
                            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db4));
                        } else {
                            if (num == 4) {
                                fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db5));
                            } else {
                                if (num == 5) {
                                    fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db6));
                                } else {
                                    if (num == 6) {
                                        fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db7));
                                    } else {
                                        if (num == 7)
                                            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db8));
                                    }
                                }
                            }
                        }
                    }
                }
            else if (dtype.equals(getString(R.string.gray)))
                if (num == 1) {
                    fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d2));
                    reload.setEnabled(true);
                } else {
                    if (num == 2) {
                        fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d3));
                    } else {
                        if (num == 3) {
                            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d4));
                        } else {
                            if (num == 4) {
                                fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d5));
                            } else {
                                if (num == 5) {
                                    fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d6));
                                } else {
                                    if (num == 6) {
                                        fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d7));
                                    } else {
                                        if (num == 7)
                                            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d8));
                                    }
                                }
                            }
                        }
                    }
                }
        //Emcasillando
        if (num >= 8) {
            // From the eighth shot on, whether or not show is set, the shot sound is loaded from
            // the tic resource and the family's last picture is shown.
            soundPoolMap.put(BOOM, soundPool.load(this, R.raw.tic, 1));
            //ahora la ultima bala
            if (dtype.equals(getString(R.string.gold)))
                fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg9));
            else if (dtype.equals(getString(R.string.black)))
                fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db9));
            else if (dtype.equals(getString(R.string.gray)))
                fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d9));
        }
    }

    //Recargando el cargador
    private void recargar() {
        // Both buttons stay off for the 1500 ms refill.
        reload.setEnabled(false);
        gatillo.setEnabled(false);
        // Shows the reload picture for the three families that have one, then puts back the chosen
        // shot sound in place of the tic sound.
        if (dtype.equals(getString(R.string.gold)))
            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg10));
        else if (dtype.equals(getString(R.string.black)))
            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db10));
        else if (dtype.equals(getString(R.string.gray)))
            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d10));
        //El sonido
        if (fsound.equals(getString(R.string.power)))
            soundPoolMap.put(BOOM, soundPool.load(this, R.raw.t2, 1));
        else
        if (fsound.equals(getString(R.string.cs)))
            soundPoolMap.put(BOOM, soundPool.load(this, R.raw.t3, 1));
        else
            soundPoolMap.put(BOOM, soundPool.load(this, R.raw.t, 1));

        //tiempo de espera hasta cargar el arma
        handler.postDelayed(new Runnable() {
            public void run() {
                vercargador();
            }
        }, 1500);
    }


    //Cargador lleno
    private void vercargador() {
        // Turns back on the trigger that recargar or the countdown turned off. Reload is not
        // touched here, so after a refill it stays off.
        if (!gatillo.isEnabled())
            gatillo.setEnabled(true);
        // Resetting the count allows shake firing again and restarts the picture sequence at shot
        // one.
        num = 0;
        //Imagenes si show==true
        if (showb) {
            if (dtype.equals(getString(R.string.gold)))
                fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg1));
            else if (dtype.equals(getString(R.string.black)))
                fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db1));
            else if (dtype.equals(getString(R.string.gray)))
                fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d1));
        }
        //Sin imagenes
        else if (dtype.equals(getString(R.string.gold)))
            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.dg));
        else if (dtype.equals(getString(R.string.black)))
            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.db));
        else if (dtype.equals(getString(R.string.gray)))
            fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.d));
    }

    //Temporizador
    private void temporizador() {
        // The trigger stays off during the countdown, and the delayed burst turns it back on.
        gatillo.setEnabled(false);
        // For example, a saved 5000 becomes 6000 ms: the toast shows 6, and each tick then shows
        // the remaining whole seconds, rounded down.
        tiempo += 1000;//para reajustar el tiempo
        notificacion = Toast.makeText(getApplicationContext(), getString(R.string.restante) + " " + tiempo / 1000, Toast.LENGTH_LONG);
        notificacion.show();

        // Ticks every 1000 ms and reuses one toast, so a single message counts down.
        cuenta = new CountDownTimer(tiempo, 1000) {
            public void onTick(long millisUntilFinished) {
                notificacion.setText(getString(R.string.restante) + " " + millisUntilFinished / 1000);
                notificacion.show();
            }

            public void onFinish() {
                notificacion.setText(R.string.fire);
                // Half a second after the countdown ends, plays the shot sound seven times, 250 ms
                // apart, on the main thread. It then sets the count to 7 and calls fire, which
                // plays an eighth shot, raises num to 8 and shows the empty state.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        playSound(BOOM);
                        SystemClock.sleep(250);
                        playSound(BOOM);
                        SystemClock.sleep(250);
                        playSound(BOOM);
                        SystemClock.sleep(250);
                        playSound(BOOM);
                        SystemClock.sleep(250);
                        playSound(BOOM);
                        SystemClock.sleep(250);
                        playSound(BOOM);
                        SystemClock.sleep(250);
                        playSound(BOOM);
                        SystemClock.sleep(250);
                        num = 7;
                        fire();
                        // Turns both buttons back on and resets the saved time to 0, so the
                        // countdown runs only once.
                        reload.setEnabled(true);
                        gatillo.setEnabled(true);
                        prefsEditor.putInt("time", 0);
                        prefsEditor.commit();
                    }
                }, 500);

            }
        }.start();
    }

    // Menù
    public boolean onCreateOptionsMenu(Menu menu) {
        // PREF and MORE also serve as the item IDs that onOptionsItemSelected matches.
        menu.add(0, PREF, 0, R.string.settings).setIcon(R.drawable.ic_menu_preferences);
        menu.add(0, MORE, 0, R.string.moreapps).setIcon(R.drawable.ic_menu_search);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case PREF:
                startActivity(new Intent(this, Setup.class));
                return true;
            case MORE:
                // Opens a store search. If no app handles market links, the exception is swallowed
                // and nothing happens.
                Intent more = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:%22Sample%20Studio%22"));
                try {
                    startActivity(more);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

} // Fin clase
