/*
 * Runs a karaoke player activity that manages its screens by hand. A stack of inflated views holds
 * the screen history, the top entry is the one shown, and back presses pop it. Startup shows a
 * splash screen and starts a media scan through AKFileOperations and AKHandler; three seconds
 * later the main menu replaces the splash. From the main menu the song list opens. Choosing a song
 * resolves its .cdg and audio pair, plays the audio, drives the CDG surface and runs timers for
 * the seek bar and controls. Playlists are saved to a text file on pause and read back on resume,
 * and Wi-Fi Direct callbacks update a remote screen and start a server or client.
 */
package oblenor.entertainment.vocaladdiction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;

public class VAActivity extends Activity implements View.OnLongClickListener, OnSongClickListener {



	/**
	 * Only One has a case in MusicOver; a song ending in any other mode triggers no action there.
	 */
	public enum PlayMode {One, Shuffle, Queue };
	public PlayMode mCurrentPlayMode = PlayMode.One;
	/**
	 * The screen mode limits the Wi-Fi Direct label updates to Remote and lets onResume restart
	 * audio only when Playing.
	 */
	public enum ScreenMode {MainMenu, Playlist, Playing, Remote};
	public ScreenMode mScreenMode = ScreenMode.Playlist;

	private CDGSurface m_surface;
	private AKMusic mMusic;

	private RelativeLayout mKaraLayout;
	private Activity mAct;
	SeekBar mSeekControl = null;
	MusicTimer mMusicTimer = null;
	FadeTimer mFadeTimer = null;
	/**
	 * One timer thread runs both the music task and the fade task of each song; onDestroy cancels
	 * it, after which it takes no new tasks.
	 */
	Timer mTimer = new Timer();
	boolean mShowControls=true;
	private AKFileOperations mAllFiles;
	boolean mScannedForFiles = false;
	ArrayList<String> mPlaylistFileNames = new ArrayList<String>();
	View mKaraokeView;
	View mMainMenuView;
	View mSonglistView;
	LinearLayout mPlaylist;
	LinearLayout.LayoutParams mLinearParamsTextBox;
	EditText mSearchBox = null;
	Animation mSlideInBottom;
	Animation mSlideOutBottom;
	ListView mSongListView;
	ArrayList<TextView> mAllKaraokeTextViews;
	/**
	 * List row saved by PlayCDG before a song starts and restored when the song list is shown
	 * again; cleared to 0 when a search is cancelled.
	 */
	int mLastScrollBarLocation = 0;
	PopupWindow mPpw;
	/**
	 * Its mFinished flag gates karaoke mode and the settings rescan until the current scan
	 * completes; InitMediaFiles replaces it for every scan.
	 */
	AKHandler mFileOpsHandler = new AKHandler();
	int[] testInts = null;
	boolean mSortOnce = false;
	View mSplashView;
	
	 boolean mP2pEnabled;
	 WifiP2pManager mManager;
	 WifiP2pManager.Channel mChannel;
	 WiFiDirectBroadcastReceiver mReceiver;
	 private final IntentFilter mIntentFilter = new IntentFilter();

	 WiFiDirectBroadcastReceiver.GroupType mGroupType = WiFiDirectBroadcastReceiver.GroupType.None; 
	 /**
	  * When true, PlayCDG sends the chosen song to a connected peer instead of playing it here.
	  */
	 boolean mSendRemote = false;

	 ArrayList<UserPlaylist> mUserPlaylists;
	/**
	 * The top entry is the content view; onBackPressed pops entries until a single one remains.
	 */
	Stack<View> mViewStack;
	
	 /**
	  * Read from preferences in every onResume with a default of true, and stored as false on the
	  * first visit to karaoke mode; while false, the start-here prompt is hidden.
	  */
	 boolean mFirstTime = false;
	 	/**
	 	 * Every screen is inflated once here; later navigation pushes these same view objects
	 	 * rather than inflating new ones.
	 	 */
	 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserPlaylists = new ArrayList<UserPlaylist>();
		Log.d("LifeCycle", "onCreate");
		
		mViewStack = new Stack<View>();

		mMainMenuView = View.inflate(this, R.layout.main_menu, null);
		final ImageButton menuButton = (ImageButton)mMainMenuView.findViewById(R.id.menu);
		menuButton.setVisibility(View.GONE);
		mSplashView = View.inflate(this, R.layout.splash, null);
		mSonglistView =   View.inflate(this, R.layout.karaokesongs, null);
		final TextView playlist_name = (TextView) mSonglistView.findViewById(R.id.playlist_name);
		// A long press on the playlist name opens the playlist options popup in onLongClick.
		playlist_name.setOnLongClickListener(this);

		final View searchFrame =   mSonglistView.findViewById(R.id.searchframe);
		searchFrame.setVisibility(View.VISIBLE);
		mKaraokeView = View.inflate(this, R.layout.karaokeplayer, null);
		
		// The splash is the first stack entry; the delayed task in Init swaps it for the main
		// menu.
		mViewStack.push(mSplashView);
		setContentView(mViewStack.peek());

		mSlideInBottom = AnimationUtils.loadAnimation(this,R.anim.slide_in_bottom);
		mSlideOutBottom = AnimationUtils.loadAnimation(this,R.anim.slide_out_bottom);

		// The hardware volume keys adjust the music stream on this activity, even while nothing is
		// playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mAct = this;
		
		// Keeps the display on while this window is visible, so the screen does not dim during a
		// song.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// show the loading animation
		 Init();

		// Wi-Fi Direct: the receiver hands what it reports to UpdateP2PState, UpdatePeersList and
		// UpdateP2PConnectionInfo. It is registered while the activity runs.
		mManager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
		// The channel is bound to the main looper, so the manager delivers its callbacks for this
		// channel on the UI thread.
		mChannel = mManager.initialize(this, getMainLooper(), null);
		mReceiver = new WiFiDirectBroadcastReceiver(mManager, mChannel, this);
		// The receiver is registered for these three actions in onResume and unregistered in
		// onPause.
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

		// start the splash animation
		 ImageView logo = (ImageView)mSplashView.findViewById(R.id.neon);
		    // Clearing the foreground bitmap lets the animated background show through.
		    logo.setImageBitmap(null);
		    logo.setBackgroundResource(R.drawable.va_neon);
		 // Get the background, which has been compiled to an AnimationDrawable object.
		 final AnimationDrawable logoAnimation = (AnimationDrawable) logo.getBackground();
		 // The animation is started from a posted task, so it begins after the view is attached
		 // and laid out rather than during onCreate.
		 logo.post(new Runnable() {
		     @Override
		     public void run() {
		         if (logoAnimation != null) {
		        	 logoAnimation.start();
		         }
		     }
		 });

	}
	
	/**
	 * Pops navigation down to the bottom entry, decorates the main menu, starts the media scan
	 * and, after a three-second sleep on a background thread, makes the main menu the shown
	 * screen. Rescan and music mode call it again; by then the bottom entry is the main menu,
	 * which the delayed task pops and pushes back.
	 */
	public void Init()
	{
		while(mViewStack.size() > 1) mViewStack.pop();
		mKaraLayout = (RelativeLayout) mMainMenuView.findViewById(R.id.kararelative);
		// The stage image repeats across the width, and its edge rows stretch (CLAMP) to fill the
		// rest of the height.
		BitmapDrawable TileMe = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.stage));
		TileMe.setTileModeX(Shader.TileMode.REPEAT);
		TileMe.setTileModeY(Shader.TileMode.CLAMP);
		mKaraLayout.setBackgroundDrawable(TileMe);


	

			TextView infoText = (TextView)mKaraLayout.findViewById(R.id.loading);
			ProgressBar infoProgress = (ProgressBar)mKaraLayout.findViewById(R.id.loadingbar);

			ImageButton karaokeIcon = (ImageButton) mKaraLayout.findViewById(R.id.karaoke_mode);
			karaokeIcon.setImageBitmap(
					AKBitmapOps.getReflection(BitmapFactory.decodeResource(getResources(), 
							R.drawable.va2)));

			ImageButton musicIcon = (ImageButton) mKaraLayout.findViewById(R.id.music_mode);
			musicIcon.setImageBitmap(
					AKBitmapOps.getReflection(BitmapFactory.decodeResource(getResources(), 
							R.drawable.pulse)));

			infoText.setVisibility(View.VISIBLE);
			infoProgress.setVisibility(View.VISIBLE);
			// The finally block switches screens even if the sleep is interrupted, and
			// runOnUiThread moves the view changes onto the UI thread, because views must not be
			// touched from this thread.
			Thread timer = new Thread() {
				public void run() {
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {

						mAct.runOnUiThread(new Runnable() {
							public void run() {


								// Replaces the top entry with the main menu, so the stack keeps
								// one entry. On first launch that entry is the splash.
								mViewStack.pop();
								mViewStack.push(mMainMenuView);
								setContentView(mViewStack.peek());
								mScreenMode = ScreenMode.MainMenu;
								// Returning users, with mFirstTime false, do not see the
								// start-here prompt.
								if(!mFirstTime)
								{
							        final TextView startHerePrompt = (TextView)findViewById(R.id.start_here);
								    startHerePrompt.setVisibility(View.GONE);
								}

							}
						});
					}
				};
			};

				InitMediaFiles();
				timer.start();

			}


	/**
	 * Starts a fresh media scan with a new file list, a new handler and a new list of karaoke text
	 * views. The main menu's loading text and progress bar are passed in to show progress. Until
	 * the handler reports mFinished, karaoke mode and the settings rescan do nothing.
	 */
	public void InitMediaFiles()
	{
		mScannedForFiles = false;
		// The new scan's list has no headers yet, so karaoke mode sorts it again.
		mSortOnce = false;
		
		// loading indicators updated by the file scan
		TextView infoText = (TextView)mMainMenuView.findViewById(R.id.loading);
		ProgressBar infoProgress = (ProgressBar)mMainMenuView.findViewById(R.id.loadingbar);

		 mPlaylistFileNames = new ArrayList<String>();
		 mAllFiles = new AKFileOperations(this, infoText, infoProgress);
		 mFileOpsHandler = new AKHandler();
		 mAllKaraokeTextViews = new ArrayList<TextView>();
		 mFileOpsHandler.StartProgress(this, mAllFiles, mAllKaraokeTextViews);

	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.vamain, menu);
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // The settings action rescans at once, without the confirmation dialog that the settings
        // button shows.
        case R.id.action_settings:
            Rescan();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * mAllFiles must already exist. It is set by InitMediaFiles, which Init runs from onCreate.
     */
    public void Rescan()
    {
    	 mAllFiles.DeleteIndexFile();
    	 Init();
    }

	/**
	 * Shows the song list with the playlist panel collapsed and wires up the search box. It then
	 * sorts the filtered list and inserts letter headers when asked, binds a KaraokeListView
	 * adapter and restores the saved scroll position. Pass SortList as true only once per scan,
	 * because the headers are inserted into the shared list in place.
	 */
	public void LoadKaraokeListForPlaylistEditing(boolean SortList)
	{

		mSonglistView.findViewById(R.id.playlist_layout).setVisibility(View.GONE);
		mViewStack.push(mSonglistView);
		setContentView(mViewStack.peek());
		mScreenMode = ScreenMode.Playlist;

		this.mPlaylist = (LinearLayout)findViewById(R.id.Playlist);
		mSearchBox = (EditText)  findViewById(R.id.search_box);
		mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the soft keyboard, or an Enter key-down from a hardware keyboard,
				// applies the search; returning true consumes every editor action, including
				// unrelated ones.
				if (actionId == EditorInfo.IME_ACTION_DONE ||
						(event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
						event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					String input = v.getText().toString();
					FilterList(input);
					HideKeyboard(mSearchBox);
				}
				return true;
			}
		});

		mSearchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the box also applies its text, so a search that was typed but never
				// confirmed still filters the list.
				if(!hasFocus)
				{
					EditText editText = (EditText)v;
					String input = editText.getText().toString();
					FilterList(input);
					HideKeyboard(mSearchBox);
				}
			}
		});

		if(SortList)
		{	
			mAllFiles.SortFilteredFileName();
			// insert a header entry before each new first letter
			String curChar = "*";
			// size() is read on every pass, so inserted headers extend the loop. Each header goes
			// in at i and pushes the song to i+1, where its letter now matches curChar, so no
			// second header is added. Example with Abba, Adele, Blur: at i=0 Abba differs from *,
			// so an A header goes at 0; at i=1 and i=2 Abba and Adele match A; at i=3 Blur
			// differs, so a B header goes at 3. That gives five entries.
			for(int i=0;i<mAllFiles.mFilesFiltered.size();i++)
			{
				String firstChar =  mAllFiles.mFilesFiltered.get(i).mName;
				try
				{
					// Empty names are skipped and never start a group. The comparison ignores
					// case, so abba would join an A group.
					if(firstChar.length() >0 && !(curChar.equalsIgnoreCase(firstChar.substring(0,1))))
					{
						curChar = mAllFiles.mFilesFiltered.get(i).mName.substring(0,1);
						mAllFiles.mFilesFiltered.add(i,new FilePathAndName(curChar));
					}
				}                                               
				catch(IndexOutOfBoundsException e1)
				{
					Log.e("VA Code Error 000001", e1.toString());
				}                                               
			}
		}

		final KaraokeListView adapter = new KaraokeListView(this, mAllFiles.mFilesFiltered);
		mSongListView = (ListView)findViewById(R.id.testmylist);
		mSongListView.setAdapter(adapter);
		mSongListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id) { 

			} 
		});

		// Restores the row saved by PlayCDG. The offset is the first child's top when rows are
		// already laid out, otherwise 0.
		View vfirst = mSongListView.getChildAt(0);  
		int pos = 0;          
		if (vfirst != null) pos = vfirst.getTop();              
		mSongListView.setSelectionFromTop(mLastScrollBarLocation, pos);
		mSongListView.setTextFilterEnabled(true);

	}

	/**
	 * Needs the song list to be loaded so that mSongListView has its adapter. The adapter's Filter
	 * runs asynchronously and updates the list when it finishes. onBackPressed passes an empty
	 * string when it clears a search.
	 */
	public void FilterList(String Search)
	{
		final KaraokeListView customAdapter = (KaraokeListView)mSongListView.getAdapter();
		Filter filter = customAdapter.getFilter();
		filter.filter(Search);
	}



	
	/**
	 * Wires the seek bar and starts two fresh timer tasks for the current song: MusicTimer follows
	 * mMusic on the seek bar, and FadeTimer is given the bar and the play and stop buttons. Each
	 * task first runs after 100 ms and then every 25 ms, about 40 times a second. Call it only
	 * after PlayMP3 has set mMusic and the player view is showing, because the views are found
	 * through the current content view.
	 */
	public void LoadPlayerControls()
	{
		// updates the seekbar with the current song progress
		SeekBar seekControl = (SeekBar)findViewById(R.id.seekBar);
		final ProgressDialog progressDlg = new ProgressDialog(this);

		seekControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Holds the last position the bar reported. It is used only when the drag ends, so
			// there is one seek per release rather than one per move.
			int progressChanged = 0;

			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser){
				progressChanged = progress;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(mMusic != null)
				{
					// The user cannot cancel the dialog. Audio is paused and moved first, then the
					// same position and the dialog go to the surface's SeekTo.
					progressDlg.setMessage("Seeking... Please wait...");
					progressDlg.setCancelable(false);
					progressDlg.show();
					mMusic.pause();
					mMusic.seekTo(progressChanged);
					m_surface.SeekTo(mAct, progressChanged, progressDlg);
				}
			}
		});
		
		mMusicTimer = new MusicTimer(this, seekControl, mMusic);
		mMusicTimer.Start();
		mTimer.scheduleAtFixedRate(mMusicTimer, 100, 25);
		
        ImageButton playControl = (ImageButton) findViewById(R.id.play);
        ImageButton stopControl = (ImageButton) findViewById(R.id.stop);
 
        mFadeTimer = new FadeTimer(this, seekControl, playControl, stopControl);
        mFadeTimer.Start();
        mTimer.scheduleAtFixedRate(mFadeTimer, 100, 25);		
	}

	/**
	 * Only the playlist name reacts. It shows a toast and opens the options layout in a focusable,
	 * full-size popup centred over the song list, offset by 10 and 20 pixels. Returning false
	 * reports the long press as not consumed.
	 */
	public boolean onLongClick(View view) {
		boolean retValue = false;
		int vID = view.getId();

		switch(vID)
		{			
		case R.id.playlist_name:

			Toast.makeText(this, "Long press", Toast.LENGTH_SHORT).show();	

			// inflate the view
			LayoutInflater layoutInflater 
			= (LayoutInflater)getBaseContext()
			.getSystemService(LAYOUT_INFLATER_SERVICE);  
			View popupView = layoutInflater.inflate(R.layout.playlist_menu_options, null);  
			mPpw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);       

			mPpw.showAtLocation(mSonglistView, Gravity.CENTER, 10, 20);
			break;
		default:
			break;
		}

		return retValue;        		
	}
	
	/**
	 * Dispatches button presses for every screen by view id. Most cases look up views through the
	 * current content view, so each case assumes its own screen is showing.
	 */
	public void Click(View view) {
		
		int vID = view.getId();
		
		switch(vID)
		{
		case R.id.search_button:
			
			EditText searchTextBox  = (EditText)findViewById(R.id.search_box);				
			String input = searchTextBox.getText().toString();
			FilterList(input);
			HideKeyboard(mSearchBox);
			break;
		
		// Tapping the lyrics area toggles the control bar. Hiding stops the fade timer and slides
		// the bar out; showing slides it back in and passes 5000 ms to the fade timer's reset.
		case R.id.clickView:
	    	LinearLayout controls = (LinearLayout)findViewById(R.id.controls);
			if(mShowControls)
			{
				mShowControls = false;
				mFadeTimer.Stop();
				controls.startAnimation(mSlideOutBottom);
				controls.setVisibility(View.INVISIBLE);
			}
			else
			{
				mShowControls = true;
				controls.setVisibility(View.VISIBLE);
				controls.startAnimation(mSlideInBottom);
				mFadeTimer.ResetMilliseconds(5000);
			}
			break;
		// Stopping sets Playlist mode and leaves the player through onBackPressed, which also
		// cancels this song's timer tasks.
		case R.id.stop:
			if(mMusic != null)
				mMusic.stop();
			
			if (mMusicTimer != null)
				mMusicTimer.Stop();
			
			mScreenMode = ScreenMode.Playlist;
			onBackPressed();
			break;
		case R.id.karaoke_mode:
				
				// Ignored until the media scan has finished. The first visit stores firstTime as
				// false, so later launches hide the start-here prompt.
				if(mFileOpsHandler.mFinished)
				{
					if(mFirstTime)
					{
						mFirstTime = false;
						SharedPreferences prefs = getPreferences(MODE_PRIVATE); 
						SharedPreferences.Editor editor = prefs.edit(); 
						editor.putBoolean("firstTime", mFirstTime);
						editor.commit(); 						
					}

					// mSortOnce ensures the headers are inserted into the shared filtered list
					// only once per scan. Later visits reuse the already-headed list.
					if(!mSortOnce)
					{
						mSortOnce = true;
						LoadKaraokeListForPlaylistEditing(true);
					}	
		            else
		            {
		            	LoadKaraokeListForPlaylistEditing(false);
		            }
				}
			break;
		// Runs the same steps as Rescan, without a confirmation.
		case R.id.music_mode:
			mAllFiles.DeleteIndexFile();
			 Init();
			break;
		case R.id.back:
			onBackPressed();
			break; 
		// Toggles the playlist panel. Opening it rebuilds the rows from the first user playlist
		// and creates an empty Playlist 1 when none exists, so ListViewClickedOn has an entry at
		// index 0 to add to.
		case R.id.menu:
			
			View playlist_layout = mSonglistView.findViewById(R.id.playlist_layout);
			if(playlist_layout.getVisibility() == View.GONE)
			{
			playlist_layout.setVisibility(View.VISIBLE);
			LinearLayout playlistView = (LinearLayout)mSonglistView.findViewById(R.id.playlist);
			playlistView.removeAllViews();
			
			if(mUserPlaylists.size() == 0)
			{
				UserPlaylist tempPl  = new UserPlaylist("Playlist 1", "");
				mUserPlaylists.add(tempPl);
			}
			
			LoadPlaylistToLinearList(playlistView, mUserPlaylists.get(0));
			}
			else 
				playlist_layout.setVisibility(View.GONE);
		
			break;
		// Asks for confirmation before Rescan, and only once the current scan has finished.
		case R.id.settings:
			if(mFileOpsHandler.mFinished)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Rescan device for .cdg, .mp3, .zip?");

				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Rescan();
					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				alert.create().show();
			}
			break;
		case R.id.ppw:
			mPpw.setIgnoreCheekPress();
			break;
		}
	}

	public void OnSongClickListener(String Name, String Path, int FromID)
	{
		switch(FromID)
		{
		case 0:
			
			break;
		}
	}
	
	/**
	 * Builds one row per song of the given playlist. The play button's tag holds the song path for
	 * PlayCDG, and tapping the row removes it from both the panel and the playlist. runOnUiThread
	 * runs the work at once here, because click handlers already run on the UI thread.
	 */
	public void LoadPlaylistToLinearList(LinearLayout PlaylistView, final UserPlaylist Playlist)
	{
		for(int i=0;i<Playlist.mSongs.size();i++)
		{

			FilePathAndName temp = Playlist.mSongs.get(i);
			final View rowView=getLayoutInflater().inflate(R.layout.basic_item, null,true);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.name);
			ImageButton imageButton = (ImageButton) rowView.findViewById(R.id.play);
			txtTitle.setText(temp.mName);
			txtTitle.setTag(temp.mPath);		
			imageButton.setTag(temp.mPath);
			imageButton.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View view) {
					mAct.runOnUiThread(new Runnable() {
						public void run() {
							PlayCDG(view);					    
						}
					});
				}				
			});

			// The tag is the same FilePathAndName object held in the playlist, and that object is
			// what RemoveSong receives.
			rowView.setTag(temp);
			rowView.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View view) {
					mAct.runOnUiThread(new Runnable() {
						public void run() {
							PlaylistView.removeView(rowView);
							Playlist.RemoveSong((FilePathAndName) rowView.getTag());
						}
					});
				}				
			});

			PlaylistView.addView(rowView);
		}
	}	
	
	public void setIsWifiP2pEnabled(boolean Enabled)
    {
		
    }
	
    /**
     * Stores the enabled state and, only on the remote screen, shows it in the status label.
     */
    public void UpdateP2PState(boolean Enabled)
    {
    	mP2pEnabled = Enabled;
	 	 switch(mScreenMode)
	 	 {
	 	 case Remote:
	 		 TextView status = (TextView)findViewById(R.id.p2p_status);
	 		 status.setText("P2p: " + String.valueOf(Enabled));
	 		 break;
		}
    }
	
    /**
     * Rebuilds the peer buttons on the remote screen; it does nothing on other screens or when the
     * peer list view is absent. Each button label is the first 20 characters of the peer's string
     * form.
     */
    public void UpdatePeersList(List Peers)
    {
	 	  if(mScreenMode == ScreenMode.Remote)
	 	  {
		 	  LinearLayout peerList = (LinearLayout)findViewById(R.id.peer_list);
		 	  if(peerList != null)
		 	  { 
		 		  peerList.removeAllViews();
			 	  for(int i=0;i<Peers.size();i++)
			 	  {
			 		  Button temp = new Button(this);
			 		  temp.setText(Peers.get(i).toString().substring(0, 20));
			 		  // The tag stores the peer's index in Peers, which the click handler passes
			 		  // to connect.
			 		  temp.setTag(i);
			 		  temp.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
						
							mReceiver.connect((Integer) v.getTag());
						}
					});
			 		  peerList.addView(temp);
			 	  }
		 	  }
	 	  }
    }	
    
    /**
     * Records the group role and, on the remote screen, shows it as None, Server or Client. The
     * role decides whether the receiver starts a server or a client; None starts neither.
     */
    public void UpdateP2PConnectionInfo(WiFiDirectBroadcastReceiver.GroupType GType)
    {
    	mGroupType  = GType;
		switch(mScreenMode)
		{
		case Remote:
			TextView groupType = (TextView)findViewById(R.id.group_type);
			String tempString = "";
			switch(mGroupType)
			{
			case None:
				tempString = "None";
				break;
			case Server:
				tempString = "Server";
				mReceiver.StartServer();
				break;
			case Client:
				tempString = "Client";
				mReceiver.StartClient();
				break;
			}

	 		 groupType.setText("Group Type: " + tempString);
	 		 break;
		}
		
		// This switch runs on every screen, so the role takes effect even when the remote screen
		// is not showing.
		switch(mGroupType)
		{
		case Server:
			mReceiver.StartServer();
			break;
		case Client:
			mReceiver.StartClient();
			break;
		}
    }

	/**
	 * Adds a tapped song to the first user playlist, but only while the song list is on top and
	 * its playlist panel is open. The tapped item's name text and path tag are copied into a new
	 * panel row, whose play button and row click behave like the rows built in
	 * LoadPlaylistToLinearList.
	 */
	public void ListViewClickedOn(final View view)
	{
		if(mViewStack.peek() == mSonglistView)
		{
			View playlist_layout = mSonglistView.findViewById(R.id.playlist_layout);
			if(playlist_layout.getVisibility() != View.GONE)
			{
			TextView itemView= (TextView) view.findViewById(R.id.name);
			final UserPlaylist userPlaylist = mUserPlaylists.get(0);
			
			// The entry is built from the item's tag, which is the same path that PlayCDG reads
			// from the play button.
			FilePathAndName temp = new FilePathAndName((String) itemView.getTag());
			userPlaylist.AddSong(temp);
			final LinearLayout playlist = (LinearLayout)mSonglistView.findViewById(R.id.playlist);
			final View rowView=getLayoutInflater().inflate(R.layout.basic_item, null,true);
			rowView.setTag(temp);
			
		     rowView.setOnClickListener(new View.OnClickListener() {	
					public void onClick(View view) {
						mAct.runOnUiThread(new Runnable() {
							public void run() {
								playlist.removeView(rowView);
								userPlaylist.RemoveSong((FilePathAndName) rowView.getTag());
							}
						});
					}				
				});
			
			TextView txtTitle = (TextView) rowView.findViewById(R.id.name);
			ImageButton imageButton = (ImageButton) rowView.findViewById(R.id.play);
			txtTitle.setText(itemView.getText());
			txtTitle.setTag(itemView.getTag());		
			imageButton.setTag(itemView.getTag());
			imageButton.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View view) {
					mAct.runOnUiThread(new Runnable() {
						public void run() {
							PlayCDG(view);					    
						}
					});
				}				
			});
			
			
			playlist.addView(rowView);
			}
		}
	}
	public void SetControlView(boolean Show)
	{
		mShowControls = Show;
	}
	
	/**
	 * Saves the list's first visible row before playing, so the song list reopens at the same
	 * place.
	 */
	public void PlayCDG(View v)
	{
	final String CDGFilename = (String)v.getTag();
	if(mSongListView != null)
		mLastScrollBarLocation = mSongListView.getFirstVisiblePosition();
		
		PlayCDG(CDGFilename);
	}


	

	
	/**
	 * Finds the audio file next to the CDG by swapping the extension: /music/song.cdg gives
	 * /music/song.mp3. Archives are unpacked into the app's files directory, where data.1 is used
	 * as the CDG and data.2 as the audio. With mSendRemote set, the song goes to the peer instead.
	 * Otherwise the player screen is pushed, and popped again if the audio does not start.
	 */
	public void PlayCDG(String CDGFilename)
	{
		
		String mp3FileToPlay = CDGFilename.substring(0, CDGFilename.lastIndexOf("."))+".mp3";
		
		// The check ignores case and matches .zip anywhere in the path; for an archive, the name
		// built by swapping the extension is discarded.
		if (CDGFilename.toLowerCase(Locale.US).contains(".zip"))
		{
			mAllFiles.UnzipToTemp(this, CDGFilename);
			CDGFilename = getFilesDir()+"/data.1";
			mp3FileToPlay = getFilesDir()+"/data.2";
		}
		
		// if was connected to another kara player
		if(mSendRemote)
		{
			// Without a server, nothing is sent; a connection to the peer at index 0 is requested
			// instead.
			if(mReceiver.mServer != null)
			{
				mReceiver.mServer.SendFile(CDGFilename);
			}
			else
			{
				 mReceiver.connect(0);
			}
		}
		else
		{
				mViewStack.push(mKaraokeView);
				setContentView(mViewStack.peek());

				m_surface = (CDGSurface)findViewById(R.id.cdg);
				boolean result = PlayMP3(mp3FileToPlay);

				// On failure the pushed player view is popped, so no timers start and the screen
				// mode is left unchanged.
				if(result == false)
				{
					mViewStack.pop();
					setContentView(mViewStack.peek());
				}
				else
				{
					// The surface loads the CDG and is then hooked to mMusic, after which the
					// controls and timers start. Playing mode lets onResume resume this song.
					m_surface.LoadCDG(mAct, CDGFilename);
					m_surface.HookMusicFile(mMusic);

					LoadPlayerControls();
					mScreenMode = ScreenMode.Playing;
				}
		}
	}
	
	/**
	 * Opens the file, hands its descriptor to a new AKMusic and starts playback. It returns true
	 * only when no IOException occurred and the player reports no error. A player error returns
	 * false without a toast, and mMusic still points to the failed player.
	 */
	private boolean PlayMP3(String MP3File)
	{
		final File file;
		boolean retValue = false;
		try {
			file = new File(MP3File);
			FileInputStream fis = new FileInputStream(file);
			FileDescriptor fileDescriptor = fis.getFD();
			mMusic = new AKMusic(fileDescriptor, MP3File, this);
			// The player has taken its own copy of the descriptor
			fis.close();

			if( mMusic.IsError() == false)
			{
				mMusic.play();
				retValue = true;
			}

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(mAct.getBaseContext(), 
					"Error Loading " + MP3File, 
					Toast.LENGTH_LONG).show();
		}
		
		return retValue;
	}
		
	/**
	 * Called when a song ends. Only One mode acts: it stops the audio and the music timer and
	 * returns to the song list through onBackPressed.
	 */
	public void MusicOver()
	{
		Log.d("LifeCycle", "onMusicOver");
		// perform next action depending on playmode
		switch(mCurrentPlayMode)
		{
		case One:
			if(mMusic != null)
			{
				mMusic.stop();
			}
			if(mMusicTimer != null)
			{
				mMusicTimer.Stop();
			}
		
			onBackPressed();
			mScreenMode = ScreenMode.Playlist;
		break;
		}
	}
	
	
	
	/**
	 * Pauses the audio and the music timer, saves playlists and unregisters the Wi-Fi Direct
	 * receiver. unregisterReceiver needs the registration that onResume made.
	 */
	@Override
	protected void onPause()
	{
		Log.d("LifeCycle", "onPause");
		if(mMusic != null)
		{
			mMusic.pause();
		}
		if(mMusicTimer != null)
		{
			mMusicTimer.Stop();
		}
		
		SavePlaylists();
		unregisterReceiver(mReceiver);
		
		super.onPause();

	}
	
	/**
	 * Overwrites playlists.txt in the files directory with every user playlist: a PlaylistName:
	 * line with the name, then one song path per line. Example: a playlist Party with two songs
	 * gives PlaylistName:Party followed by the two paths. An IOException is only logged.
	 */
	public void SavePlaylists()
	{
		try
		{			
			String separator = System.getProperty("line.separator");
			final BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(mAct.getFilesDir()+ File.separator + "playlists.txt")));
			for(int pl=0; pl<mUserPlaylists.size();pl++)
			{
				Log.e("VAActivity", "playlist");
				UserPlaylist playlist = mUserPlaylists.get(pl);
				String name = playlist.mName;
				
				
				Log.e("VAActivity", "named = " + name);
				bufferedWriter.write("PlaylistName:"+name+separator);
			 
				for(int i=0; i<playlist.mSongs.size();i++)
				{
					String dataToWrite = playlist.mSongs.get(i).mPath+separator;
					Log.e("VAActivity", dataToWrite);
					bufferedWriter.write(dataToWrite);
				}
			}
			bufferedWriter.flush();
			bufferedWriter.close();
		}
		catch(IOException e)
		{
			Log.e("VAActivity", "Playlist Error");
			
		}
	}
	
	/**
	 * Rebuilds mUserPlaylists from playlists.txt. A line containing PlaylistName: starts a new
	 * playlist named by the line with that text removed; any other line is a song path for the
	 * current playlist. Paths before the first name line go to an Untitled playlist that is never
	 * added to the list. It returns true when the file existed and was read; a missing file leaves
	 * mUserPlaylists unchanged and returns false.
	 */
	public boolean LoadPlaylists()
	{
	
		boolean retValue = false;
	    try 
	    {
	    	
	    	File index = new File(mAct.getFilesDir()+ File.separator + "playlists.txt");
	        
	    	if(index.exists())
	    	{
		        BufferedReader buffreader = new BufferedReader(new FileReader(index));
		         String line;
		         UserPlaylist playlist;
		         playlist = new UserPlaylist("Untitled", "");
		         
		         mUserPlaylists = new ArrayList<UserPlaylist>();
		         while(( line = buffreader.readLine()) != null)
		         {
		            if(line.contains("PlaylistName:"))
		            {
		            	  String name = line.replace("PlaylistName:", "");
		            	 playlist = new UserPlaylist(name, "");
		            	 mUserPlaylists.add(playlist);
		            }
		            else
		            {
		            	Log.e("VAActivity", line);
		            	playlist.AddSong(new FilePathAndName(line));
		            }
		         }
		
		        buffreader.close();
		        
		        retValue = true;
	    	}
	        
	    }   
	    catch (IOException e) 
	    {
	    	// an unreadable playlist file is reported as nothing loaded
	    } 
	
	    return retValue;
	}
	
	//hides the keyboard if the edittext is in focus
	private void HideKeyboard(EditText editText)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard whether it was opened implicitly or explicitly.
		imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
	}


	/**
	 * Reloads the first-time flag, resumes the song if the player screen was showing, reloads
	 * playlists and registers the Wi-Fi Direct receiver. In Playing mode mMusic is initialised
	 * again, since onStop disposes it. If that fails the player view is popped; otherwise playback
	 * restarts and the surface is hooked to it again.
	 */
	@Override
	protected void onResume() {
				
	    Log.d("LifeCycle", "onResume");
		SharedPreferences prefs = getPreferences(MODE_PRIVATE); 
		mFirstTime = prefs.getBoolean("firstTime", true);
		
		switch(mScreenMode)
		{
		case Playing:
			if(mMusic != null)
			{
				mMusic.init();			
				if(mMusic.IsError())
				{	
					mViewStack.pop();
					setContentView(mViewStack.peek());
				}
				else
				{
					mMusic.play();
					m_surface.HookMusicFile(mMusic);
				}
			}
			if(mMusicTimer != null)
			{
				mMusicTimer.Start();
				// Start sets the task going again, and run is called once directly so the seek bar
				// updates without waiting for the next tick.
				mMusicTimer.run();
			}
			break;
		}

		// Playlists saved in onPause are read back on every resume and replace the in-memory list
		// when the file exists.
		LoadPlaylists();
		registerReceiver(mReceiver, mIntentFilter);
		
		super.onResume();

	}
	
	@Override
	protected void onRestart() {
		
		Log.d("LifeCycle", "onRestart");
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		
		Log.d("LifeCycle", "onStart");
		super.onStart();
	}
	
	/**
	 * Stops and disposes the player. mScreenMode stays Playing, so onResume rebuilds playback.
	 */
	@Override
	protected void onStop() {
		
		Log.d("LifeCycle", "onStop");

		if(mMusic != null)
		{
			mMusic.stop();
			mMusic.dispose();		
		}
		if(mMusicTimer != null)
		{
			// Stopped, not cancelled, so Start in onResume sets it going again on mTimer.
			mMusicTimer.Stop();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		Log.d("LifeCycle", "onDestroy");
		if(mMusic != null)
		{
			mMusic.stop();
			mMusic.dispose();
		}
		if(mMusicTimer != null)
		{
			// Only the reference is dropped; the task itself ends when mTimer is cancelled below.
			mMusicTimer = null;
		}
		
		if(mTimer != null)
		{
			// Ends the timer's thread and every task still scheduled on it
			mTimer.cancel();
			mTimer = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Goes back one screen, or falls back to the default behaviour when only one view remains.
	 * Leaving the song list while a search is active only clears the search: the text is emptied,
	 * the scroll position reset to 0 and the list refiltered, and the screen stays. Example: after
	 * a search for abba, the first back shows the full list and the second pops to the previous
	 * screen.
	 */
	@Override
	public void onBackPressed()
	{
		Log.d("LifeCycle", "onBackPress");
		boolean skip = false;
		
		if(mViewStack.size() <=1)
		{
			super.onBackPressed();
		}
		else
		{
			View leavingView = mViewStack.peek();
			
			// Leaving the player stops playback and cancels the music and fade timers. A cancelled
			// TimerTask cannot be rescheduled, so LoadPlayerControls creates new ones for each song.
			if(leavingView == mKaraokeView)
			{
				if(mMusic != null)
				{
					mMusic.stop();
				}
				
				if(mMusicTimer != null)
				{
					mMusicTimer.Stop();
					mMusicTimer.cancel();
				}
				if(mFadeTimer != null)
				{
					mFadeTimer.cancel();
				}
			}
			else if(leavingView == mSonglistView)
			{
				EditText search = (EditText)mSonglistView.findViewById(R.id.search_box);
				String searchString = search.getText().toString();
				if(searchString.length() > 0)
				{
					search.setText("");
					mLastScrollBarLocation = 0;
					FilterList("");
					HideKeyboard(mSearchBox);
					skip = true;
				}
			}
			
			if(skip == false)
			{
			mViewStack.pop();
			View backToView = mViewStack.peek();
			setContentView(backToView);
			}
		}
	}
}
