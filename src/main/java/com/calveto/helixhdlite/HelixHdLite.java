/*
 * Runs the lite edition of a game as a single activity that swaps full-screen views by hand and
 * records which one is showing in activeView. onCreate loads audio flags, best scores and the last
 * difficulty from shared preferences, and onStop writes the same keys back. onTouchEvent is the
 * central dispatcher: it asks the current view which button was clicked and switches views, starts
 * or resumes a game, or reacts to game over. The back key and saveGame write the running game to
 * two private files: its state, and a JPEG bitmap stored under the "_BMP" suffix. The start view
 * reads those files back to resume a game.
 */
package com.calveto.helixhdlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HelixHdLite extends Activity {

    private int activeView; // 1-startView, 2-gameView, 3-bestOfView, 4-settings, 5-difficulty, 6-scenario
    private HelixViewGame game;
    protected WakeLock mWakeLock;

    public static final String SETTINGS_NAME = "HelixSettings";
    private Audio audio;
    /**
     * Top five scores, highest first, kept in step with bestOfnames by index; a new entry shifts
     * lower entries down one slot and drops the last.
     */
    private int[] bestOfScores = new int[5];
    /**
     * Only index 0 is read or written here, as the best single-game score; the whole array is
     * still passed to the scenario view.
     */
    private int[] bestMissionScores = new int[5];
    private int[] bestDifficultyLevels = new int[5];
    /**
     * Difficulty of the most recently started new game; resuming a saved game reuses it, so it
     * must be saved in onStop along with the saved game.
     */
    private int savedDifficultyLevel;
    private String[] bestOfnames = new String[5];
    /**
     * Set by checkExistingSavedGame: true only when the save file exists and has at least one
     * readable byte.
     */
    private Boolean storedGame = false;
    private final String SAVE_GAME_NAME = "helixHdSavedGame";
    /**
     * Tracks whether a banner sits in adLinearLayout during play, so touches neither add a second
     * banner nor remove one that is absent.
     */
    private Boolean adGameVisible = false;
    private LinearLayout adLinearLayout;
    private Boolean demoTextShowed;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock keeps the screen on while the activity is shown: acquired in onStart and
        // released in onStop.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        // get the settings
        SharedPreferences settings = getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
        // Music and effects default to enabled on first launch, before any value has been saved
        // under these keys.
        audio = new Audio(getBaseContext(), settings.getBoolean("music", true), settings.getBoolean("fx", true));
        audio.setViewMenu();

        // Every key read here is written under the same name in onStop, so renaming one on only
        // one side resets that value to its default on each launch.
        savedDifficultyLevel = settings.getInt("saveddifflevel", 2);
        bestMissionScores[0] = settings.getInt("highscore01", 0);
        bestDifficultyLevels[0] = settings.getInt("highdifficulty01", 1);
        // Default table descends from 250000 to 50000 in steps of 50000, so a first game needs
        // more than 50000 to enter it.
        bestOfScores[0] = settings.getInt("score01", 250000);
        bestOfScores[1] = settings.getInt("score02", 200000);
        bestOfScores[2] = settings.getInt("score03", 150000);
        bestOfScores[3] = settings.getInt("score04", 100000);
        bestOfScores[4] = settings.getInt("score05", 50000);
        bestOfnames[0] = settings.getString("name01", getString(R.string.best_score_name1));
        bestOfnames[1] = settings.getString("name02", getString(R.string.best_score_name2));
        bestOfnames[2] = settings.getString("name03", getString(R.string.best_score_name3));
        bestOfnames[3] = settings.getString("name04", getString(R.string.best_score_name4));
        bestOfnames[4] = settings.getString("name05", getString(R.string.best_score_name5));
        demoTextShowed = settings.getBoolean("demonoticeshowed", false);

        showStartView();
        // The notice appears only while the stored flag is false; setting the flag here and saving
        // it in onStop stops the dialog from showing on later launches.
        if (!demoTextShowed) {
            showDemoVersionView();
        }
        demoTextShowed = true;

    audio.playMusic();


    }

    @Override
    protected void onStart()
{
    super.onStart();

    // Paired with the release in onStop, so each start and stop cycle acquires and releases the
    // lock exactly once.
    mWakeLock.acquire();
}

    /**
     * Inflates a fresh start layout and checks the save file each time, so the resume status stays
     * current after a game is saved or cleared.
     */
    public void showStartView() {
        setContentView(R.layout.main);
        HelixViewStart viewStart = (HelixViewStart) findViewById(R.id.viewStart);
        checkExistingSavedGame();
        viewStart.setSavedGameStatus(storedGame);
        viewStart.clearClickedStatus();
        activeView = 1;
    }

    public void showBestOfView() {
        setContentView(R.layout.bestof);
        HelixViewBestOf viewBestOf = (HelixViewBestOf) findViewById(R.id.viewBestOf);
        viewBestOf.setScores(bestOfScores, bestOfnames);
        // onTouchEvent treats 0 as the ok button on this screen, so -1 ensures no click counts
        // until the user presses something.
        viewBestOf.buttonClicked = -1;
        activeView = 3;
    }

    public void showSettingsView() {
          setContentView(R.layout.settings);
          HelixViewSettings viewSettings = (HelixViewSettings) findViewById(R.id.viewSettings);
          viewSettings.setSoundsEnabled(audio.getMusicEnable(), audio.getFxEnable());
          // onTouchEvent treats 0 as back here; -1 means nothing has been pressed yet.
          viewSettings.buttonClicked = -1;
          activeView = 4;
    }

    public void showChooseDifficultyView() {
          setContentView(R.layout.difficulty);
          HelixViewChooseDifficulty viewDifficulty = (HelixViewChooseDifficulty) findViewById(R.id.viewDifficulty);
          viewDifficulty.setHighestScore(bestMissionScores[0]);
          viewDifficulty.setTextView( (TextView)findViewById(R.id.textMissionDescription) );
          // -1 means no choice: onTouchEvent treats 0 as back and any positive value as starting a
          // game.
          viewDifficulty.buttonClicked = -1;
          activeView = 5;
    }

    public void showChooseScenarioView() {
          setContentView(R.layout.scenario);
          HelixViewChooseScenario viewScenario = (HelixViewChooseScenario) findViewById(R.id.viewScenario);
          viewScenario.setBestPlayedLevels(bestMissionScores, bestDifficultyLevels);
          activeView = 6;

      // setContentView inflates a new layout every time, so each visit adds one banner to a fresh
      // container rather than stacking banners.
      LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutScenario);
        com.google.ads.AdView adView = new com.google.ads.AdView(this, AdSize.BANNER, "YOUR_SCENARIO_AD_UNIT_ID" );
        layout.addView(adView);
        AdRequest adRequest = new AdRequest();
        adRequest.setTesting(true);
       adView.loadAd(adRequest);
    }

    /**
     * Builds a two-button dialog: the negative button simply dismisses it, and the positive one
     * opens the full version's store page through an ACTION_VIEW intent with a market URI.
     */
    public void showDemoVersionView() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);


        alert.setTitle(getString(R.string.advert_title));

        alert.setMessage(getString(R.string.advert_intro_text));

        alert.setNegativeButton("Play DEMO", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
         /* Cancel. */
            dialog.cancel();
          }
        });

        alert.setPositiveButton("Buy FULL version", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            /* Call for buy */
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse( "market://details?id=com.calveto.helixhdfull" ));
                HelixHdLite.this.startActivity(i);
          }
        });

        alert.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The lock is released before the game and sounds are stopped; the preferences below are
        // written on every stop, not only at exit.
        mWakeLock.release();

        // stop game
        if( game != null ) {
            game.stopGame();
        }
        audio.stopAllSounds();

        // save settings
        SharedPreferences settings = getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("music", audio.getMusicEnable());
        editor.putBoolean("fx", audio.getFxEnable());

        editor.putInt("saveddifflevel", savedDifficultyLevel);
        editor.putInt("highscore01", bestMissionScores[0]);
        editor.putInt("highdifficulty01", bestDifficultyLevels[0]);
        editor.putInt("score01", bestOfScores[0]);
        editor.putInt("score02", bestOfScores[1]);
        editor.putInt("score03", bestOfScores[2]);
        editor.putInt("score04", bestOfScores[3]);
        editor.putInt("score05", bestOfScores[4]);
        editor.putString("name01", bestOfnames[0]);
        editor.putString("name02", bestOfnames[1]);
        editor.putString("name03", bestOfnames[2]);
        editor.putString("name04", bestOfnames[3]);
        editor.putString("name05", bestOfnames[4]);

        editor.putBoolean("demonoticeshowed", demoTextShowed);

        // Commit the edits!
        editor.commit();

    }

    /**
     * The if blocks run in sequence against activeView, so when one block switches the view, later
     * blocks in the same touch look at the new view. For example, button 1 on the start view sets
     * activeView to 6, and then the scenario block reads its freshly inflated view. Every path
     * ends in setSoundsAndMusic, so audio follows whatever view is active after the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activeView == 1) {
            // catch if button 1 is clicked
          if( ((HelixViewStart) findViewById(R.id.viewStart)).getClickedButton() == 1 ) {
              showChooseScenarioView();
              audio.playClick();
          }
        }

        if (activeView == 6) {
            // catch if "back" is pressed
            int clickedButt = ((HelixViewChooseScenario) findViewById(R.id.viewScenario)).getClickedButton();
          if( clickedButt == 0 ) {
              showStartView();
              audio.playClick();
          }
          // Any positive button is taken to be a scenario; the chosen value isn't stored here and
          // moves on to the difficulty screen.
          if(  clickedButt > 0 ) {
              showChooseDifficultyView();
              audio.playClick();
          }
        }

        if (activeView == 5) {
            // catch if "back" is pressed
            int clickedButt = ((HelixViewChooseDifficulty) findViewById(R.id.viewDifficulty)).getClickedButton();
            if( clickedButt == 0 ) {
                showChooseScenarioView();
                audio.playClick();
            }

          // start a new game
          if(  clickedButt > 0 ) {
             savedDifficultyLevel = ((HelixViewChooseDifficulty) findViewById(R.id.viewDifficulty)).getGameDifficulty();

                // The game view and an empty LinearLayout are stacked in a FrameLayout so a banner
                // can later be laid over the game without rebuilding the layout.
                final FrameLayout fLayout = new FrameLayout(this);
                game = new HelixViewGame(this, false, ((HelixViewChooseDifficulty) findViewById(R.id.viewDifficulty)).getGameDifficulty(), audio);
                fLayout.addView(game);
                adLinearLayout = new LinearLayout(this);
                fLayout.addView(adLinearLayout);
                adGameVisible = false;

                audio.stopMusic();
                // Truncating the save file means that once a new game starts, the start view no
                // longer reports a stored game to resume.
                clearExistingSavedGame();
                activeView = 2;
                // false tells the game not to read a stored state, so the null stream is never
                // used on this path.
                game.setLoadStoredGameStatus(false, null);
                game.gameOver = false;
                setContentView(fLayout);
          audio.playClick();
          }
        }

        if (activeView == 1) {
            // catch if button 2 is clicked
          if( ((HelixViewStart) findViewById(R.id.viewStart)).getClickedButton() == 2 ) {
                final FrameLayout fLayout = new FrameLayout(this);
                // true marks a resumed game; the difficulty is savedDifficultyLevel, taken from
                // the last new game started from the difficulty screen.
                game = new HelixViewGame(this, true, savedDifficultyLevel, audio);
                fLayout.addView(game);
                adLinearLayout = new LinearLayout(this);
                fLayout.addView(adLinearLayout);
                adGameVisible = false;

          audio.stopMusic();
                activeView = 2;
                try {
                    // If the save file is missing, the exception is only logged and the game stays
                    // set up without a stream being passed.
                    game.setLoadStoredGameStatus(true, openFileInput(SAVE_GAME_NAME));
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(HelixHdLite.class.getName()).log(Level.SEVERE, null, ex);
                }
                Bitmap bmpBckg = null;
                Bitmap bmp = null;
                try {
                    FileInputStream fileBmp = openFileInput(SAVE_GAME_NAME + "_BMP");
                    bmp = BitmapFactory.decodeStream(fileBmp);
                    fileBmp.close();
                } catch (IOException ex) {
                    Logger.getLogger(HelixHdLite.class.getName()).log(Level.SEVERE, null, ex);
                }
                // When the bitmap file is missing or cannot be decoded, bmp stays null and no
                // background is assigned. Otherwise every pixel is copied into a new ARGB_4444
                // bitmap, so an 800 by 480 image takes 384000 getPixel and setPixel calls.
                if( bmp != null ) {
                    bmpBckg = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_4444);
                    for( int i = 0; i < bmp.getWidth(); i++ ) {
                        for( int j = 0; j < bmp.getHeight(); j++ ) {
                            bmpBckg.setPixel(i, j, bmp.getPixel(i, j));
                        }
                    }
                game.bitmapBackgroundLoaded = bmpBckg;
                }
                game.gameOver = false;
                setContentView(fLayout);
          audio.playClick();
          }
        }

        if (activeView == 1) {
            // catch if button 3 is clicked
          if( ((HelixViewStart) findViewById(R.id.viewStart)).getClickedButton() == 3 ) {
              showBestOfView();
          audio.playClick();
          }
        }

        if (activeView == 1) {
            // catch if button 4 is clicked
          if( ((HelixViewStart) findViewById(R.id.viewStart)).getClickedButton() == 4 ) {
              // open the web site
		      String url = "http://www.studio.example/";
              Intent i = new Intent(Intent.ACTION_VIEW);
              i.setData(Uri.parse(url));
              startActivity(i);
          audio.playClick();
          }
        }

        if (activeView == 1) {
            // catch if button 5 is clicked
          if( ((HelixViewStart) findViewById(R.id.viewStart)).getClickedButton() == 5 ) {
              showSettingsView();
          audio.playClick();
          }
        }

        if (activeView == 1) {
            // catch if button 6 is clicked
          if( ((HelixViewStart) findViewById(R.id.viewStart)).getClickedButton() == 6 ) {
          audio.stopMusic();
          audio.playClick();
          // finish ends the activity, which then passes through onStop, where settings are saved
          // and the wake lock is released.
          finish();
          }
        }

        // Before the play ground exists there is nothing to pause on, so banner handling is
        // skipped. The banner is shown while play runs and removed once the play ground reports it
        // has stopped.
        if (activeView == 2) {
            if( game.getThread().getPlayGround() != null ) {
                if( adGameVisible && game.getThread().getPlayGround().getPlayGroundStopped() ) {
                    adLinearLayout.removeAllViews();
                    adGameVisible = false;
                }
                else if( !adGameVisible && !game.getThread().getPlayGround().getPlayGroundStopped() ) {
                    com.google.ads.AdView adView = new com.google.ads.AdView(this, AdSize.BANNER, "YOUR_GAME_AD_UNIT_ID" );
                    adLinearLayout.addView(adView);
                    AdRequest adRequest = new AdRequest();
                    adRequest.setTesting(true);
                    adView.loadAd(adRequest);
                    adGameVisible = true;
                }
            }
            if (game.gameOver) {
                // When the play ground flags the advert, the store page opens first; the demo
                // dialog and best-of updates below still run.
                if( game.getThread().getPlayGround().showAdwert ) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse( "market://details?id=com.calveto.helixhdfull" ));
                    startActivity(i);
                }

                showDemoVersionView();

                // A finished game cannot be resumed, so the save file is emptied.
                clearExistingSavedGame();

                final int score = game.getThread().getPlayGround().getScore();

               // update best score
                if( bestMissionScores[0] < score ) {
                    bestMissionScores[0] = score;
                    // update highscore
                    bestDifficultyLevels[0] = game.getThread().getPlayGround().difficultyLevel;
                }

               // update best of score
               if( score > bestOfScores[4] ) {
                   AlertDialog.Builder alert = new AlertDialog.Builder(this);

                   alert.setTitle(getString(R.string.good_job));
                   alert.setMessage(getString(R.string.set_name));

                   // Set an EditText view to get user input
                   final EditText input = new EditText(this);
                   alert.setView(input);

                   alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                       // Walks from the bottom up, shifting lower entries down until the score's
                       // slot is found. With 250000, 200000, 150000, 100000 and 50000 and a score
                       // of 175000: slot 4 takes 100000, slot 3 takes 150000, and slot 2 takes
                       // 175000 with the typed name. Slots 1 and 0 keep their values.
                       for( int i = 4; i >= 0; i-- ) {
                           if( (i == 0) && (score > bestOfScores[i]) ) {
                               bestOfScores[i] = score;
                               bestOfnames[i] = input.getText().toString();
                           }
                           else if( (i > 0) && (score > bestOfScores[i]) && (score >= bestOfScores[i-1]) ) {
                               bestOfScores[i] = bestOfScores[i-1];
                               bestOfnames[i] = bestOfnames[i-1];
                           }
                           else if( (i > 0) && (score >= bestOfScores[i]) && (score < bestOfScores[i-1]) ) {
                               bestOfScores[i] = score;
                               bestOfnames[i] = input.getText().toString();
                           }

                       }
                       ((HelixViewBestOf) findViewById(R.id.viewBestOf)).setScores(bestOfScores, bestOfnames);
                       ((HelixViewBestOf) findViewById(R.id.viewBestOf)).invalidate();
                   }
                   });

                   alert.show();
               }

                // Leaves the game screen at once; the name dialog stays on top of the best-of view
                // until answered.
                showBestOfView();
            }
        }

        if (activeView == 3) {
            // catch if "ok" is clicked
          if( ((HelixViewBestOf) findViewById(R.id.viewBestOf)).getClickedButton() == 0 ) {
              showStartView();
              audio.playClick();
          }
        }

        if (activeView == 4) {
            // Settings toggles are copied into audio on every touch, so they take effect even
            // before back is pressed.
            audio.setMusicEnable( ((HelixViewSettings) findViewById(R.id.viewSettings)).getMusicEnabled() );
            audio.setFxEnable( ((HelixViewSettings) findViewById(R.id.viewSettings)).getFxEnabled() );
            // catch if "back" is pressed
            if( ((HelixViewSettings) findViewById(R.id.viewSettings)).getClickedButton() == 0 ) {
              showStartView();
              audio.playClick();
            }
          }

        // set proper music and fx's
       setSoundsAndMusic();

        return super.onTouchEvent(event);
    }

    /**
     * Every view other than the game selects the menu audio; case 2 leaves the game's own choice
     * alone. Music and effects are then started for whatever is set.
     */
    private void setSoundsAndMusic() {
        switch(activeView) {
            case 1:
            audio.setViewMenu();
            break;
            case 2:
            break;
            case 3:
            audio.setViewMenu();
            break;
            case 4:
            audio.setViewMenu();
            break;
            case 5:
            audio.setViewMenu();
            break;
            case 6:
            audio.setViewMenu();
            break;
        }
        audio.playMusic();
        audio.playFx();

    }

    @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    // On the start view, back only stops the music and then goes to the default key handling
    // below.
    if( (keyCode == KeyEvent.KEYCODE_BACK) && (activeView == 1) )
        {
        audio.stopMusic();
        }
    if( (keyCode == KeyEvent.KEYCODE_BACK) && (activeView != 1) )
        {
            if( activeView == 2 ) {
                // Before the play ground is built (no surface yet, or the waiting screen) there is
                // no game to save.
                if( game.getThread().getPlayGround() != null && game.getThread().getPlayGround().res != null )
                    saveGame(game.getThread().getPlayGround());
                // The game is stopped after it has been saved, so the saved state and bitmap come
                // from a play ground that is no longer changing.
                game.stopGame();
            }

            showStartView();

        // Switches audio back to the menu settings, since showStartView does not touch sound.
        setSoundsAndMusic();

        return false;
        }
        else
        {
        return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.game_menu, menu);

        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
         // Menu items are addressed by position, so these indexes depend on the item order in the
         // game_menu resource.
         if( activeView == 4 )
            return false;
       // Titles name the action a tap would perform: with music on, the item reads as turning it
       // off.
       if( audio.getMusicEnable() )
       {
           menu.getItem(0).setTitle(getString(R.string.music_off));
           menu.getItem(0).setIcon(R.drawable.menu_musicoff);
       }
       else
       {
           menu.getItem(0).setTitle(getString(R.string.music));
           menu.getItem(0).setIcon(R.drawable.menu_music);
       }
       if( audio.getFxEnable() )
       {
           menu.getItem(1).setTitle(getString(R.string.sound_off));
           menu.getItem(1).setIcon(R.drawable.menu_soundoff);
       }
       else
       {
           menu.getItem(1).setTitle(getString(R.string.sound));
           menu.getItem(1).setIcon(R.drawable.menu_sound);
       }
        // Items 1 and 2 are visible only during a game; item 0 is always visible.
        if( activeView == 2 ) {
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(true);
        }
        else {
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
        }
       return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.music:
            // Turns music off or on and updates the item's title, icon and playback to match.
            if( audio.getMusicEnable() )
            {
                audio.setMusicEnable(false);
                item.setTitle(getString(R.string.music_off));
                item.setIcon(R.drawable.menu_music);
                audio.stopMusic();
            }
            else
            {
                audio.setMusicEnable(true);
                item.setTitle(getString(R.string.music));
                item.setIcon(R.drawable.menu_musicoff);
                audio.playMusic();
            }
                return true;
            case R.id.sound:
            // Only the flag, title and icon change here; effects are started through playFx in
            // setSoundsAndMusic.
            if( audio.getFxEnable() )
            {
                audio.setFxEnable(false);
                item.setTitle(getString(R.string.sound_off));
                item.setIcon(R.drawable.menu_sound);
            }
            else
            {
                audio.setFxEnable(true);
                item.setTitle(getString(R.string.sound));
                item.setIcon(R.drawable.menu_soundoff);
            }
                return true;
            case R.id.paused:
                // 5 is the paused game state
                game.getThread().getPlayGround().setGameState(5);
                return true;
            case R.id.web:
            String url = "http://www.studio.example/";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
                return true;
            case R.id.buy:
            String url2 = "market://details?id=com.calveto.helixhdfull";
            Intent i2 = new Intent(Intent.ACTION_VIEW);
            i2.setData(Uri.parse(url2));
            startActivity(i2);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A save file that exists but is empty, as clearExistingSavedGame leaves it, counts as having
     * no stored game, just as a missing or unreadable file does.
     */
    private void checkExistingSavedGame() {
        FileInputStream f;
        try {
            f = openFileInput(SAVE_GAME_NAME);
            try {
                if( f.available() > 0 )
                    storedGame = true;
                else
                    storedGame = false;
                f.close();
            } catch (IOException e) {
                storedGame = false;
            }
        } catch (FileNotFoundException e) {
            storedGame = false;
        }
    }

    /**
     * Writes zero bytes rather than deleting the file, which is enough for checkExistingSavedGame
     * to report no stored game; the "_BMP" file is left as it is.
     */
    private void clearExistingSavedGame() {
        try {
            FileOutputStream fos = openFileOutput(SAVE_GAME_NAME, MODE_PRIVATE);
            try {
                fos.write(new byte[0]);
            } catch (IOException ex) {
                Logger.getLogger(HelixHdLite.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                fos.close();
            } catch (IOException ex) {
                Logger.getLogger(HelixHdLite.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(HelixHdLite.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the game state through Storage to the main save file, then the bitmap stored under
     * resource id 0 as a JPEG at quality 60 to the "_BMP" file. The resume path reads both back.
     * Failures in flush and close are logged, and a failure to open either file is logged under
     * one message.
     */
    private void saveGame(GamePlayGround g) {
        try {
            FileOutputStream fos = openFileOutput(SAVE_GAME_NAME, MODE_PRIVATE);
            Storage storage = new Storage();
            storage.storeGameState(fos, g);

            FileOutputStream fosBitmap = openFileOutput(SAVE_GAME_NAME + "_BMP", MODE_PRIVATE);
            BufferedOutputStream fosB = new BufferedOutputStream(fosBitmap);
            game.getThread().getPlayGround().res.getBitmapById(0).compress(CompressFormat.JPEG, 60, fosB);
            try {
                fosB.flush();
            } catch (IOException ex) {
                Logger.getLogger(HelixHdLite.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                fosB.close();
            } catch (IOException ex) {
                Logger.getLogger(HelixHdLite.class.getName()).log(Level.SEVERE, null, ex);
            }
}
        catch(FileNotFoundException e)
               {
                    Log.e("Error", "Unexpected saving game problem!");
               }
    }
}
