/*
 * Renders the finished bingo card off the UI thread and then offers to share it. onPreExecute
 * raises the fragment's mSaving flag, and doInBackground composes the card image and saves it.
 * onPostExecute then shows either a share dialog or an error alert before clearing mSaving. The
 * task reads the fragment's slots and calls its dialog and share methods.
 */
package com.bridania.master.photobingo;

import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

final class SaveCardTask extends AsyncTask<Object, Object, Uri> {

	/**
	 * The fragment whose slots are drawn and whose dialog and share methods are used.
	 */
	final PhotoBingoFragment fragment;

	SaveCardTask(final PhotoBingoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Uri doInBackground(final Object... params) {
		return renderCard();
	}

	/**
	 * A null URI means rendering or saving failed.
	 */
	@Override
	protected final void onPostExecute(final Uri imgUri) {
		super.onPostExecute(imgUri);

		if (imgUri != null) {
			
			final View dialog = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.photo_bingo_card_saved_dialog, null);
			
			final TextView title = ((TextView)dialog.findViewById(R.id.photo_bingo_saved_msg));
			
			title.setText( fragment.getString( R.string.photo_bingo_saved_share_msg, fragment.getString( R.string.SP_INSTAGRAM_NAME ) ) );

			dialog.findViewById(R.id.photo_bingo_saved_btn_no).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					fragment.dismissDialog();

				}

			});

			// Done clears the in-progress flag so the next visit starts a new card, then notifies
			// the host's CompleteListener on a background thread.
			dialog.findViewById(R.id.photo_bingo_saved_btn_yes).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					fragment.dismissDialog();
					new Thread(new Runnable() {

						@Override
						public void run() {
							AppSettings.getPrefs().putBoolean("BINGO_01", false);
							fragment.mCompleteListener.onComplete();
						}

					}).start();

				}

			});
			
			try {

				dialog.findViewById(R.id.photo_bingo_saved_btn_share).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {

						fragment.shareToTwitter(imgUri);

					}

				});

			} catch (NoSuchFieldError e) {
				e.printStackTrace();
			}
			
			try {

				final Button instagramButton = ((Button) dialog.findViewById(R.id.photo_bingo_saved_btn_instagram));
				instagramButton.setText( fragment.getString( R.string.photo_bingo_saved_share_btn, fragment.getString( R.string.SP_INSTAGRAM_NAME ) ) );
				instagramButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						fragment.shareToInstagram(imgUri);

					}

				});

			} catch (NoSuchFieldError e) {
				e.printStackTrace();
			}

			fragment.showDialog( dialog );

		} else {

			System.gc();
			
			new AlertDialog.Builder(fragment.getActivity())
					.setTitle("Save Error")
					.setMessage("Sorry, the application encountered an error.\nPlease Try Again.")
					.setNeutralButton("OK", null).create().show();

		}

		// Runs on both paths, so the complete button works again and the options menu is rebuilt.
		fragment.mSaving = false;
		fragment.getActivity().supportInvalidateOptionsMenu();

	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		fragment.mSaving = true;
		fragment.getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Draws the placeholder card asset scaled to a square canvas: 480 pixels with the half-size
	 * asset on pre-Honeycomb devices, 960 otherwise. It then paints each photo slot into its
	 * rectangle.
	 */
	private Uri renderCard() {

		Uri imgUri = null;

		try {

			AssetManager assetManager = fragment.getResources().getAssets();
			final int finalSize = AppUtils.isPreHoneycomb() ? 480 : 960;

			final Bitmap img = Bitmap.createBitmap(finalSize, finalSize, AppUtils.getBitmapConfig());
			final Canvas canvas = new Canvas(img);

			String assetTarget = AppUtils.isPreHoneycomb() ? "photo_card_placeholders_half.jpg" : "photo_card_placeholders.jpg";

			final Bitmap base = AppUtils.decodeBitmapStream(assetManager.open(assetTarget));

			canvas.drawBitmap(base, null, new Rect(0, 0, finalSize, finalSize), null);

			// Only slots that hold a taken photo are drawn over the placeholder card
			for (int i = 0; i < fragment.mSlots.length; i++) {
				final PhotoBingoFragment.PhotoSlot slot = fragment.mSlots[i];
				if (slot != null && slot.path != null && !slot.bitmap.isRecycled()) {
					// The bounds table follows the canvas size; e.g. on the 960 canvas, slot 4
					// fills LARGE_SLOT_BOUNDS[4], 333 to 627 on both axes.
					canvas.drawBitmap(slot.bitmap, null,
							finalSize == 480 ? PhotoBingoFragment.SMALL_SLOT_BOUNDS[i] : PhotoBingoFragment.LARGE_SLOT_BOUNDS[i],
							null);
				}
			}

			AnalyticsTracker.trackEvent(fragment.getActivity(), fragment.getString(R.string.analytics_category_bingo),
					fragment.getString(R.string.analytics_action_save));
			// The saved location string becomes the URI handed to the share methods; any exception
			// or OutOfMemoryError leaves null, so onPostExecute shows the error alert.
			imgUri = Uri.parse(AppUtils.saveBitmap(fragment.getActivity(), img));
			img.recycle();
		} catch (final OutOfMemoryError e) {
			Log.e("PhotoBingoActivity", "Error in Bingo!", e);
			imgUri = null;
		} catch (final Exception e) {
			Log.e("PhotoBingoActivity", "Error in Bingo!", e);
			imgUri = null;
		}

		return imgUri;
	}
}
