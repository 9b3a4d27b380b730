/*
 * Shows a 3x3 photo bingo card whose nine cells each carry a prompt and, once the user captures
 * one, a photo. On first view it picks prompts from the official or random set according to the
 * mode argument, with an optional centre prompt. It binds placeholder slots and stores the prompts
 * plus cleared photo paths under BINGO_ preference keys; later views rebuild the slots from those
 * keys. Tapping a cell opens a take or retake dialog that launches the camera with request codes 1
 * to 9, and the result is stored and decoded into the matching slot. The complete button, once
 * storage permission is granted, starts SaveCardTask, which reads mSlots and mSaving and uses the
 * dialog and share methods here.
 */
package com.bridania.master.photobingo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.PrefsStore;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.util.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoBingoFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = PhotoBingoFragment.class.getSimpleName();
	
	/**
	 * Pixel rectangles of the nine cells on the 480-pixel card that SaveCardTask renders, in
	 * row-major order matching mSlots; each cell is 145 pixels square with a 4-pixel gap, e.g.
	 * columns 18 to 163, then 167 to 312, then 316 to 461.
	 */
	public final static Rect[] SMALL_SLOT_BOUNDS = {
		new Rect(18, 18, 163, 163),
		new Rect(167, 18, 312, 163),
		new Rect(316, 18, 461, 163),
		new Rect(18, 167, 163, 312),
		new Rect(167, 167, 312, 312),
		new Rect(316, 167, 461, 312),
		new Rect(18, 316, 163, 461),
		new Rect(167, 316, 312, 461),
		new Rect(316, 316, 461, 461)
	};
	
	/**
	 * Same layout for the 960-pixel card: 294-pixel squares, e.g. columns 24 to 318, 333 to 627
	 * and 642 to 936, and index i is where mSlots[i] is drawn.
	 */
	public final static Rect[] LARGE_SLOT_BOUNDS = {
		new Rect(24, 25, 318, 319),
		new Rect(333, 25, 627, 319),
		new Rect(642, 25, 936, 319),
		new Rect(24, 333, 318, 627),
		new Rect(333, 333, 627, 627),
		new Rect(642, 333, 936, 627),
		new Rect(24, 642, 318, 936),
		new Rect(333, 642, 627, 936),
		new Rect(642, 642, 936, 936)
	};

	/**
	 * The nine cell views in row-major order; index i here matches mSlots[i], mTitles[i], request
	 * code i+1 and the photo path key BINGO_(11+i).
	 */
	protected FrameLayout[] mPositions;
	protected PhotoSlot[] mSlots;
	/**
	 * Prompt for each cell, kept after a photo blanks the slot's own title, so the dialog and
	 * analytics can still name the cell.
	 */
	protected String[] mTitles;

	protected Drawable mDefaultBackground;

	/**
	 * Set in onAttach from the host; SaveCardTask calls it when the user finishes with a saved
	 * card.
	 */
	protected CompleteListener mCompleteListener;

	/**
	 * At most one dialog is open at a time, because showDialog dismisses the previous one before
	 * replacing this reference.
	 */
	protected Dialog mDialog;

	private LinearLayout mHolder;

	/**
	 * True while a SaveCardTask runs: set in its onPreExecute and cleared in onPostExecute, so a
	 * second tap on the complete button does not start another save.
	 */
	protected boolean mSaving;

	/**
	 * 0 selects the official card set and any other value the random set; read from the arguments
	 * in onViewCreated.
	 */
	protected int mode;

	public static PhotoBingoFragment newInstance() {
		return new PhotoBingoFragment();
	}

	/**
	 * Stores the mode under the argument key that onViewCreated reads; the no-argument factory
	 * leaves it absent, so the default 0 applies.
	 */
	public static PhotoBingoFragment newInstance(int mode) {
		final PhotoBingoFragment fragment = new PhotoBingoFragment();
		final Bundle args = new Bundle();
		args.putInt("Bingo_Card_Mode", mode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		mCompleteListener = getCallback(CompleteListener.class);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photo_bingo_fragment, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mode = BundleHelper.getOrDefault("Bingo_Card_Mode", 0, getArguments());

		mHolder = (LinearLayout) view.findViewById(R.id.ll_photobingo_holder);
		mPositions = new FrameLayout[] { 
				(FrameLayout) view.findViewById(R.id.photo_pos1), 
				(FrameLayout) view.findViewById(R.id.photo_pos2),
				(FrameLayout) view.findViewById(R.id.photo_pos3), 
				(FrameLayout) view.findViewById(R.id.photo_pos4), 
				(FrameLayout) view.findViewById(R.id.photo_pos5),
				(FrameLayout) view.findViewById(R.id.photo_pos6), 
				(FrameLayout) view.findViewById(R.id.photo_pos7),
				(FrameLayout) view.findViewById(R.id.photo_pos8), 
				(FrameLayout) view.findViewById(R.id.photo_pos9)
		};

		mDefaultBackground = mPositions[0].getBackground();
		// Fills every index with an empty slot so that onDestroy and SaveCardTask find no null
		// entries even if the setup below stops part way.
		mSlots = new PhotoSlot[mPositions.length];
		
		for (int i = 0; i < mSlots.length; i++) {
			mSlots[i] = new PhotoSlot();
		}
		
		// Only the complete button is registered here; the cells get their listener in onResume.
		registerClickListeners(new int[] { R.id.complete_btn });
		
		// BINGO_01 marks a card in progress; BINGO_02..10 hold the titles, BINGO_11..19 the photo paths
		if(!AppSettings.getPrefs().getBoolean("BINGO_01")) {
		
			// Whether a centre prompt exists; any exception while fetching it counts as no centre.
			boolean bingoCardCenter = false;
	
			try {
	
				if(mode == 0) {
	
					// A centre card counts as present unless the getter returns the literal text
					// "null".
					if(!PhotoBingoCards.getOfficialCenterCard().contentEquals("null")) {
	
						bingoCardCenter = true;
	
					}
	
				} else {
	
					if(!PhotoBingoCards.getRandomCenterCard().contentEquals("null")) {
	
						bingoCardCenter = true;
	
					}
	
				}
	
			} catch (Exception e) {
	
				bingoCardCenter = false;
	
			}
	
			mTitles = new String[mPositions.length];
	
			ArrayList<String> titles = new ArrayList<String>();
	
			try {
	
				if(mode == 0) {
	
					// Copied into a new ArrayList so the centre prompt can be inserted below
					// whatever list the getter returns.
					titles =  new ArrayList<String>(PhotoBingoCards.getOfficialCards(bingoCardCenter));
	
				} else {

					titles =  new ArrayList<String>(PhotoBingoCards.getRandomCards(bingoCardCenter));

				}
				
				if (bingoCardCenter) { 
	
					if(mode == 0) {
	
						// Index 4 is the middle of the row-major 3x3 grid, so the centre prompt
						// lands in the fifth cell and the later prompts shift one place.
						titles.add(4, PhotoBingoCards.getOfficialCenterCard());
	
					} else {
	
						titles.add(4, PhotoBingoCards.getRandomCenterCard());
	
					}
	
				}
	
				// Each cell starts with its prompt and the placeholder bitmap while its path stays
				// null, which tells SaveCardTask not to draw it; titles.get needs at least nine
				// entries here.
				for (int i = 0; i < mPositions.length; i++) {
	
					final PhotoSlot slot = new PhotoSlot();
	
					slot.title = titles.get(i);
					mTitles[i] = titles.get(i);
	
					slot.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_bingo_placeholder
							);
	
					mSlots[i] = slot;
	
					bindSlot(slot, i);
					
				}
	
				// Prompts go to BINGO_02 to BINGO_10, and each photo path BINGO_11 to BINGO_19 is
				// cleared, so photos from an earlier card are not restored against the new
				// prompts.
				PrefsStore prefs = AppSettings.getPrefs();
	
				prefs.putString("BINGO_02", titles.get(0));
	
				prefs.putString("BINGO_11", null);
				
				prefs.putString("BINGO_03", titles.get(1));
	
				prefs.putString("BINGO_12", null);
					
				prefs.putString("BINGO_04", titles.get(2));
	
				prefs.putString("BINGO_13", null);
					
				prefs.putString("BINGO_05", titles.get(3));
	
				prefs.putString("BINGO_14", null);
					
				prefs.putString("BINGO_06", titles.get(4));
	
				prefs.putString("BINGO_15", null);
					
				prefs.putString("BINGO_07", titles.get(5));
	
				prefs.putString("BINGO_16", null);
					
				prefs.putString("BINGO_08", titles.get(6));
	
				prefs.putString("BINGO_17", null);
					
				prefs.putString("BINGO_09", titles.get(7));
	
				prefs.putString("BINGO_18", null);
					
				prefs.putString("BINGO_10", titles.get(8));
	
				prefs.putString("BINGO_19", null);
	
				// Set last, so if a NullPointerException stops the setup above, the in-progress
				// flag stays false and the next view builds a new card.
				prefs.putBoolean("BINGO_01", true);
	
			} catch (final NullPointerException e) {
	
				e.printStackTrace();
	
			}
	
		} else {
	
			// A card is in progress, so its prompts and photos are rebuilt from preferences
			// instead of drawing a new set.
			restoreSlots();
	
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cell clicks are attached here; onClick tells the cells from the complete button by view
		// id.
		for (final FrameLayout position : mPositions) {
			position.setOnClickListener(this);
		}
	}
	
	@Override
	public void onDestroy() {
		// Closes any open dialog, then frees each slot bitmap; SaveCardTask skips recycled
		// bitmaps.
		dismissDialog();
		// Recycle bitmaps
		for (final PhotoSlot slot : mSlots) {
			if (slot.bitmap != null && !slot.bitmap.isRecycled()) {
				slot.bitmap.recycle();
				slot.bitmap = null;
			}
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Consumes every menu item without acting on it.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		return true;
	}

	@Override
	public void onClick(final View v) {
		// One handler serves the nine cells and the complete button; for any other id, position
		// and requestCode stay -1 and the photo dialog is skipped.
		final int id = v.getId();
		int position = -1;
		int requestCode = -1;

		String existingPhotoPath = null;
		
		// The camera intent is built up front and launched only from the dialog's yes button; its
		// request code tells onActivityResult which cell to fill.
		final Intent i = new Intent(getActivity(), CameraActivity.class);
		i.putExtra("start_for_result", true);
		i.putExtra("AutoSave", true);

		final PrefsStore prefs = AppSettings.getPrefs();

		// Cell n maps to slot index n-1, request code n and path key BINGO_(10+n); e.g. the fifth
		// cell uses index 4, code 5 and BINGO_15.
		if (id == R.id.photo_pos1) {
			position = 0;
			requestCode = 1;
			existingPhotoPath = prefs.getString("BINGO_11", null);
		} else if (id == R.id.photo_pos2) {
			position = 1;
			requestCode = 2;
			existingPhotoPath = prefs.getString("BINGO_12", null);
		} else if (id == R.id.photo_pos3) {
			position = 2;
			requestCode = 3;
			existingPhotoPath = prefs.getString("BINGO_13", null);
		} else if (id == R.id.photo_pos4) {
			position = 3;
			requestCode = 4;
			existingPhotoPath = prefs.getString("BINGO_14", null);
		} else if (id == R.id.photo_pos5) {
			position = 4;
			requestCode = 5;
			existingPhotoPath = prefs.getString("BINGO_15", null);
		} else if (id == R.id.photo_pos6) {
			position = 5;
			requestCode = 6;
			existingPhotoPath = prefs.getString("BINGO_16", null);
		} else if (id == R.id.photo_pos7) {
			position = 6;
			requestCode = 7;
			existingPhotoPath = prefs.getString("BINGO_17", null);
		} else if (id == R.id.photo_pos8) {
			position = 7;
			requestCode = 8;
			existingPhotoPath = prefs.getString("BINGO_18", null);
		} else if (id == R.id.photo_pos9) {
			position = 8;
			requestCode = 9;
			existingPhotoPath = prefs.getString("BINGO_19", null);
		}		
		
		// Final copies so the anonymous listeners below can capture them.
		final int position2 = position;
		final int requestCode2 = requestCode;
		if (position != -1 && requestCode != -1) {
			final View dialog = LayoutInflater.from(getActivity()).inflate(
					R.layout.photo_bingo_take_photo_dialog, null);
			
			((TextView) dialog.findViewById(R.id.photo_bingo_prompt)).setText( mTitles[position] );
			
			dialog.findViewById(R.id.photo_bingo_retake_btn_no).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							dismissDialog();
						}
					});

			// Yes closes the dialog and then starts the camera; the result arrives in
			// onActivityResult with requestCode2.
			dialog.findViewById(R.id.photo_bingo_retake_btn_yes).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							dismissDialog();
							startActivityForResult(i, requestCode2);
						}
					});
			
			// A stored path means the cell already has a photo, so the dialog offers retake or
			// keep and previews the current slot bitmap; otherwise it offers take or cancel and
			// hides the preview.
			if(existingPhotoPath != null) {
				
				((Button) dialog.findViewById(R.id.photo_bingo_retake_btn_yes)).setText( R.string.photo_bingo_retake_btn_retake );
				
				dialog.findViewById(R.id.photo_bingo_retake_photo_holder).setVisibility(View.VISIBLE);
				((Button) dialog.findViewById(R.id.photo_bingo_retake_btn_no)).setText( R.string.photo_bingo_retake_btn_keep );
				dialog.findViewById(R.id.photo_bingo_retake_photo).setBackground( mSlots[position2].toDrawable() );
			
			} else {
				
				((Button) dialog.findViewById(R.id.photo_bingo_retake_btn_yes)).setText( R.string.photo_bingo_retake_btn_take );
				((Button) dialog.findViewById(R.id.photo_bingo_retake_btn_no)).setText( R.string.photo_bingo_retake_btn_cancel );
				((TextView) dialog.findViewById(R.id.photo_bingo_prompt)).setText( mSlots[position2].title );
				dialog.findViewById(R.id.photo_bingo_retake_photo_holder).setVisibility(View.GONE);
				
			}
			
			showDialog(dialog);
		}
		
		// Saves only when no save is running; without storage permission it asks with code 134,
		// and onRequestPermissionsResult then continues the save.
		if (id == R.id.complete_btn && !mSaving) {

			if(PermissionUtils.hasStoragePermission(getActivity())) {
				saveCard();
			} else {
				requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 134);
			}
		}
	}

	/**
	 * Repeated calls do nothing once the field is null.
	 */
	protected final void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Made non-cancelable, so the dialog closes only through a button that calls dismissDialog.
	 */
	protected final void showDialog(final View view) {
		dismissDialog();
		
		mDialog = new Dialog( getActivity(), R.style.Theme_Dialog_Backgroundless);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * Runs SaveCardTask through the app helper; the task reads this fragment's slots and flag and
	 * calls its share methods.
	 */
	private void saveCard() {
		final SaveCardTask cardTask = new SaveCardTask(this);
		AppUtils.executeAsyncTask(cardTask, new Object[0]);
	}

	/**
	 * Records the share event and closes the dialog. Unless the config flag limits sharing to one
	 * app, it opens a general chooser with the message and image. When limited, it targets that
	 * package if installed; otherwise it opens the store listing, falling back to the web listing
	 * if nothing handles the market scheme.
	 */
	protected final void shareToTwitter(final Uri imgUri) {
		AnalyticsTracker.trackEventWithLabel(getActivity(),
											 getString(R.string.analytics_category_bingo),
											 getString(R.string.analytics_action_share),
											 getString(R.string.analytics_label_social));
		
		dismissDialog();
		if (!AppSettings.getConfig().getBoolean(R.bool.AP_PHOTOBINGO_TWITTER_SHARE_ONLY)) {
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_bingo_share_msg));
			sendIntent.setType("image/jpeg");
			sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.photo_bingo_share_card)));
		} else {
			if (isPackageInstalled("com.twitter.android")) {
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_bingo_share_msg));
				sendIntent.setType("image/jpeg");
				sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
				sendIntent.setPackage("com.twitter.android");
				startActivity(Intent.createChooser(sendIntent,
						getString(R.string.photo_bingo_share_card)));
			} else {
				try{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
				}catch (final ActivityNotFoundException anf){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.twitter.android")));  
				}  
			}
		}
	}

	protected final void shareToInstagram(final Uri imgUri) {
		
		// The saved image URI points at a file, so it is rewrapped as a FileProvider content URI
		// under the app's .provider.camera authority for the receiving app.
		final Uri shareUri = FileProvider.getUriForFile(getActivity(),
												AppContext.context.getPackageName() + ".provider.camera", 
												new File(imgUri.getPath()));
		
		// Analytics and dialog dismissal happen only when the package is installed; otherwise the
		// store page opens and the saved-card dialog stays.
		if (isPackageInstalled("com.instagram.android")) {
			AnalyticsTracker.trackEventWithLabel(getActivity(),
												 getString(R.string.analytics_category_bingo),
												 getString(R.string.analytics_action_share),
												 getString(R.string.analytics_label_instagram));
			
			dismissDialog();
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_bingo_share_msg));
			sendIntent.setType("image/jpeg");
			sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
			sendIntent.setPackage("com.instagram.android");
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.photo_bingo_share_card)));
		} else {
			try{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));
			}catch (final ActivityNotFoundException anf){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));  
			}  
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception is the only signal used.
	 */
	private boolean isPackageInstalled(final String packagename) {
		final PackageManager pm = getActivity().getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (final PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Decodes with the shared app options; BitmapFactory.decodeFile returns null rather than
	 * throwing when the file cannot be decoded.
	 */
	protected static Bitmap decodeBitmap(final String path) throws IOException {

		final BitmapFactory.Options options = AppUtils.getBitmapOptions();

		return BitmapFactory.decodeFile(path, options);

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Only a successful result that carries a data URI is handled; cancelling the camera
		// leaves the slot and its stored path unchanged.
		if (data != null && data.getData() != null && resultCode == Activity.RESULT_OK) {

			// Runs off the UI thread: the path is stored first, and loadPhoto then posts the
			// decode back to the UI thread.
			final Runnable photoLoader = new Runnable() {

				@Override
				public void run() {

					final String photoPath = data.getData().getPath();

					final PrefsStore prefs = AppSettings.getPrefs();

					// Request code n saves to BINGO_(10+n) and fills slot n-1, matching the
					// mapping in onClick.
					if (requestCode == 1) {
						prefs.putString("BINGO_11", photoPath);
						loadPhoto(photoPath, 0);
					} else if (requestCode == 2) {
						prefs.putString("BINGO_12", photoPath);
						loadPhoto(photoPath, 1);
					} else if (requestCode == 3) {
						prefs.putString("BINGO_13", photoPath);
						loadPhoto(photoPath, 2);
					} else if (requestCode == 4) {
						prefs.putString("BINGO_14", photoPath);
						loadPhoto(photoPath, 3);
					} else if (requestCode == 5) {
						prefs.putString("BINGO_15", photoPath);
						loadPhoto(photoPath, 4);
					} else if (requestCode == 6) {
						prefs.putString("BINGO_16", photoPath);
						loadPhoto(photoPath, 5);
					} else if (requestCode == 7) {
						prefs.putString("BINGO_17", photoPath);
						loadPhoto(photoPath, 6);
					} else if (requestCode == 8) {
						prefs.putString("BINGO_18", photoPath);
						loadPhoto(photoPath, 7);
					} else if (requestCode == 9) {
						prefs.putString("BINGO_19", photoPath);
						loadPhoto(photoPath, 8);
					}

				}

			};

			new Thread(photoLoader).start();
		}
	}

	/**
	 * Does nothing if the file is missing. Otherwise it logs the cell's prompt from mTitles, then
	 * on the UI thread sets the path, decodes the file into the slot and rebinds it; a decode
	 * failure is only printed, and the slot is bound with whatever bitmap it then holds.
	 */
	protected final void loadPhoto(final String path, final int index) {
		final File file = new File(path);
		if (file.exists()) {
			try {
				AnalyticsTracker.trackEventWithLabel(getActivity(),
						getString(R.string.analytics_category_bingo),
						getString(R.string.analytics_action_picture),
						mTitles[index]);

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						final PhotoSlot slot = mSlots[index];
						// An empty title hides the prompt text over a cell that now shows a photo.
						slot.title = "";
						try {
							slot.path = path;
							slot.bitmap = decodeBitmap(path);
						} catch (final Exception e) {
							e.printStackTrace();
						}

						bindSlot(slot, index);
					}

				});

			} catch (final Exception e) {
				Log.e(TAG, "Adding photo to photo hunt failed", e);
			}
		}
	}

	/**
	 * Sets the cell text at once but defers sizing and the image until the holder has a width.
	 */
	private void bindSlot(final PhotoSlot slot, final int position) {
		final FrameLayout container = mPositions[position];

		final TextView title = (TextView) container.findViewWithTag( "title" );
		final ImageView photo = (ImageView) container.findViewWithTag( "photo" );

		title.setText(slot.title);

		// Size the cell to a third of the holder's width once it has been laid out
		mHolder.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				final ViewTreeObserver vto = mHolder.getViewTreeObserver();
				final int width = mHolder.getWidth();
				
				// Layout passes before the holder is measured report width 0, so the listener
				// stays registered until a real width arrives and then removes itself; e.g. width
				// 900 makes each cell 300 by 300.
				if (width != 0) {
					vto.removeOnGlobalLayoutListener(this);
					final ViewGroup.LayoutParams params = container.getLayoutParams();
					params.width = width / 3;
					params.height = width / 3;
					container.setLayoutParams(params);
					
					photo.setScaleType( ImageView.ScaleType.CENTER_CROP );
					photo.setAdjustViewBounds(true);
					
					try {
						
						// The slot bitmap becomes the photo view's background; a failure while
						// wrapping it is only printed.
						final BitmapDrawable backgroundDrawable = new BitmapDrawable(
								getResources(), slot.bitmap);

						photo.setBackground( backgroundDrawable );
						
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Rebuilds prompts and slots from the BINGO_ keys written when the card was created or a photo
	 * was taken.
	 */
	private void restoreSlots() {

		final PrefsStore prefs = AppSettings.getPrefs();

		mTitles = new String[] {
				prefs.getString("BINGO_02", ""),
				prefs.getString("BINGO_03", ""),
				prefs.getString("BINGO_04", ""),
				prefs.getString("BINGO_05", ""),
				prefs.getString("BINGO_06", ""),
				prefs.getString("BINGO_07", ""),
				prefs.getString("BINGO_08", ""),
				prefs.getString("BINGO_09", ""),
				prefs.getString("BINGO_10", "")
		};

		final String[] paths = new String[] {
				prefs.getString("BINGO_11", ""),
				prefs.getString("BINGO_12", ""),
				prefs.getString("BINGO_13", ""),
				prefs.getString("BINGO_14", ""),
				prefs.getString("BINGO_15", ""),
				prefs.getString("BINGO_16", ""),
				prefs.getString("BINGO_17", ""),
				prefs.getString("BINGO_18", ""),
				prefs.getString("BINGO_19", "")
		};

		for (int i = 0; i < mPositions.length; i++) {

			final String path = paths[i];

			final PhotoSlot slot = new PhotoSlot();

			try {

				// A slot whose stored file exists shows that photo with a blank title and keeps
				// its path, so it is drawn on the saved card; any other slot shows the placeholder
				// with its prompt and a null path.
				if (new File(path).exists()) {

					slot.bitmap = BitmapFactory.decodeFile(paths[i], AppUtils.getBitmapOptions());
					slot.path = path;
					slot.title = "";

				} else {

					slot.bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.photo_bingo_placeholder);
					slot.title = (mTitles[i]);

				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			// Assigned even if decoding threw, so mSlots holds no null entry after this loop.
			mSlots[i] = slot;

			bindSlot(slot, i);
		}

	}

	/**
	 * One cell's state: path is set only once a taken photo is loaded, and SaveCardTask draws only
	 * slots that have a path.
	 */
	static final class PhotoSlot {

		String title;
		Bitmap bitmap;
		String path;

		/**
		 * Used for the retake preview; falls back to the placeholder resource if wrapping the
		 * bitmap throws.
		 */
		public final Drawable toDrawable() {
			Drawable drawable;
			
			try {

				drawable = new BitmapDrawable(AppContext.context.getResources(), bitmap);
				
			} catch (Exception e) {
				
				e.printStackTrace();
				drawable = AppContext.context.getResources().getDrawable(R.drawable.photo_bingo_placeholder);
				
			}

			return drawable;
		}

	}

	/**
	 * Implemented by the host; onComplete is called from a background thread started by
	 * SaveCardTask.
	 */
	public interface CompleteListener {
		public void onComplete();
	}

	/**
	 * Code 134 is the storage request made in onClick: a grant goes straight on to saveCard, and a
	 * denial shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case 134:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					saveCard();

				} else {
					Toast.makeText(getActivity(), getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

	}
}
