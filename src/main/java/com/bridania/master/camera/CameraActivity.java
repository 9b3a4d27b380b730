/*
 * Takes a photo through the camera app, picks one from the gallery, or accepts an incoming image
 * with an image MIME type. It then rotates the image upright from its EXIF orientation and hands
 * it to a crop activity. Request codes tie the steps together: 100 for capture, 3 for gallery
 * pick, 2 for crop and 124 for permissions. The crop result goes back to the caller when
 * start_for_result was set, and otherwise on to FilterActivity. imageFile and openedFromOutside
 * carry the state between these steps and are saved across recreation.
 */
package com.bridania.master.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleHelper;
import com.bridania.master.util.PermissionUtils;
import com.android.camera.CropImageIntentBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraActivity extends BaseActivity {

	private static final String TAG = CameraActivity.class.getSimpleName();
	private boolean openedFromOutside = false;

	/**
	 * The working image: set by capture, gallery copy or restored state, and read when the pick,
	 * capture and crop results arrive.
	 */
	private File imageFile;
	/**
	 * When true, the cropped file is returned with setResult instead of opening FilterActivity.
	 */
	private boolean startForResult;

	public static Intent createIntent(Context context) {
		return new Intent(context, CameraActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutIds.camera_activity);
		setTitle(AppResources.StringRes.camera_title);

		Intent intent = getIntent();

		startForResult = BundleHelper.getOrDefault("start_for_result", false, intent.getExtras());

		if (savedInstanceState == null && intent.getType() != null && intent.getType().indexOf("image/") != -1) {
			File imageFile = copyImageToFile(intent.getData());

			openedFromOutside = true;
			if (imageFile != null) {
				startCrop(imageFile);
			}
		}
		else if (savedInstanceState != null && savedInstanceState.getString("image_name") != null) {
            imageFile = new File(savedInstanceState.getString("image_name"));
        }

		if (savedInstanceState != null) {
			openedFromOutside = savedInstanceState.getBoolean("opened_from_outside", false);
		}

		maxWidth = getResources().getDisplayMetrics().widthPixels;
		maxHeight = getResources().getDisplayMetrics().widthPixels;

		requestPermission();

	}

	/**
	 * Requests, in one call, every permission not yet granted among CAMERA and
	 * WRITE_EXTERNAL_STORAGE; when both are held, nothing is requested.
	 */
	void requestPermission() {
		List<String> permissionNotGiven = new ArrayList<>();
		List<String> requestPermissionList = new ArrayList<>();

		if (!checkPermission(requestPermissionList, Manifest.permission.CAMERA)) {
			permissionNotGiven.add("Camera");
		}
		if (!checkPermission(requestPermissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			permissionNotGiven.add("Write Storage");
		}
		if (requestPermissionList.size() > 0 && permissionNotGiven.size() > 0) {
			ActivityCompat.requestPermissions(this, requestPermissionList.toArray(new String[requestPermissionList.size()]), REQUEST_CODE);
		}
	}
	private boolean checkPermission(List<String> permission, String permissionName) {
		if (ContextCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) {
			permission.add(permissionName);
			return false;
		}
		return true;

	}

	private static int maxWidth;
	private static int maxHeight;

	@Override
	public void onClickCamera(View v) {
		imageFile = createImageFile();

		Uri imageUri;

		if (Build.VERSION.SDK_INT < 24) {
			imageUri = Uri.fromFile(imageFile);
		}
		else {
			imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFile);
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		startActivityForResult(intent, 100);
	}

	public void onClickPhotos(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 3);
	}

	/**
	 * Decodes the image downsampled to the screen bounds and writes it as a JPEG at quality 100
	 * into a new file. Returns null when decoding fails or no file can be created; a failed write
	 * is only printed, and the file is still returned.
	 */
	private File copyImageToFile(Uri imageUri) {
		File imageFile = null;

		try {
			Bitmap bitmap = decodeBitmap(imageUri);
			if (bitmap == null) {
				return null;
			}
			imageFile = createImageFile();

			FileOutputStream outputStream = null;

			try {
				outputStream = new FileOutputStream(imageFile.getPath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return imageFile;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);

		Uri imageUri = null;

		if (data != null) {
			String uriString = data.getAction();

			if (uriString != null) {
				imageUri = Uri.parse(uriString);
			}

			data.getData();
		}

		// A cancelled gallery pick falls into neither branch and does nothing.
		if (resCode == RESULT_OK) {
			switch (reqCode) {
                case 2: {
					if (startForResult) {
						Intent cropIntent = new Intent();

						cropIntent.putExtra(Intent.EXTRA_STREAM, imageFile);
						cropIntent.setData(Uri.fromFile(imageFile));

						setResult(RESULT_OK, cropIntent);
						finish();
					}
					else if (imageUri != null) {
						Intent intent = FilterActivity.createIntent(this, imageUri, getIntent().getBooleanExtra("AutoSave", false), openedFromOutside);
						startActivity(intent);
						finish();
					}
				} break;

				// Later steps read and overwrite a file path, so the picked image is first copied
				// into a new file; a failed copy stops here without cropping.
				case 3: {
					if (data != null && data.getData() != null) {
						imageFile = copyImageToFile(data.getData());
					}
					if (imageFile == null) {
						break;
					}
				}
				// Picked images are rotated and cropped the same way as camera captures

				case 100: {
					File imageFile = this.imageFile;

					try {
						ExifInterface exif = new ExifInterface(imageFile.getPath());
						// Only the three rotation tags are mapped; any other orientation leaves
						// angle 0 and the file untouched. For example, ORIENTATION_ROTATE_90 gives
						// 90, and the bitmap is turned 90 degrees clockwise.
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

						int angle = 0;

						if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
							angle = 90;
						}
						else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
							angle = 180;
						}
						else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
							angle = 270;
						}

						if (angle != 0) {
							Uri uri = Uri.fromFile(imageFile);

							// Decoded with downsampling, so the file is written back at the
							// sampled size, and Bitmap.compress writes no EXIF orientation tag.
							Bitmap photoMap = decodeBitmap(uri);
							int w = photoMap.getWidth();
							int h = photoMap.getHeight();

							Matrix mtx = new Matrix();
							mtx.preRotate(angle);

							Bitmap rotatedBitmap = Bitmap.createBitmap(photoMap, 0, 0, w, h, mtx, false);

							FileOutputStream outputStream = null;

							try {
								outputStream = new FileOutputStream(imageFile.getPath());
								rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							finally {
								if (outputStream != null) {
									try {
										outputStream.close();
									}
									catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}

					}
					catch (IOException e) {
						e.printStackTrace();
					}

					startCrop(this.imageFile);
				} break;
			}
		}
		else if (resCode == RESULT_CANCELED) {
			switch (reqCode) {
				case 100:
					break;
				// A cancelled crop deletes the working image; the activity closes only when it was
				// opened with an incoming image.
				case 2:
					if (imageFile != null) {
						File file = new File(imageFile.getPath());
						file.delete();
					}

					if (openedFromOutside) {
						finish();
					}
					break;
			}

		}
	}

	/**
	 * The first pass reads only the dimensions and consumes the stream, so the stream is reopened
	 * for the sampled decode. RGB_565 uses 2 bytes per pixel instead of 4. Returns null on any
	 * failure.
	 */
	private Bitmap decodeBitmap(Uri uriImage) {
		Bitmap b = null;
		InputStream inputStream = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			inputStream = getContentResolver().openInputStream(uriImage);
			BitmapFactory.decodeStream(inputStream, null, options);
			AppUtils.closeQuietly(inputStream);

			options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);

			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			inputStream = getContentResolver().openInputStream(uriImage);
			b = BitmapFactory.decodeStream(inputStream, null, options);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AppUtils.closeQuietly(inputStream);
		}

		return b;
	}

	/**
	 * Doubles the sample size while both halved dimensions still exceed the bounds. For example,
	 * 4000x3000 with 1080x1080 bounds gives halves of 2000 and 1500, both above 1080 at size 1, so
	 * the size becomes 2. At 2 they give 1000 and 750, so the loop stops and 2 is returned.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			int halfHeight = height / 2;
			int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Returns null when external storage is not mounted or the FestApp folder can't be created;
	 * files made within the same formatted time get the same path.
	 */
	private File createImageFile() {
		File imageFile = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			// Build the file path for the new image.
			File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FestApp");
			if (directory.exists() || directory.mkdirs()) {

				SimpleDateFormat dateFormat = new SimpleDateFormat(getString(AppResources.StringRes.camera_timestamp_date_format));
				Date nowDate = new Date();

				String imageFileName = "IMG_" + dateFormat.format(nowDate) + ".jpg";

				imageFile = new File(directory.getPath() + File.separator + imageFileName);
			}
		}

		return imageFile;
	}

	/**
	 * Starts cropping the given image.
	 *
	 * @param imageFile the image to be cropped.
	 */
	private void startCrop(File imageFile) {
		Uri imageUri = Uri.fromFile(imageFile);

		// The source and the save target are the same Uri, so the crop overwrites the image file,
		// at maxWidth by maxHeight.
		CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(maxWidth, maxHeight, imageUri);
		cropImageIntentBuilder.setOutlineColor(getResources().getColor(AppResources.ColorRes.main_fest_color));
		cropImageIntentBuilder.setSourceImage(imageUri);

		Intent cropIntent = cropImageIntentBuilder.getIntent(this);

		startActivityForResult(cropIntent, 2);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        // Restored in onCreate, so a pending capture or crop result still finds its file after the
        // activity is recreated.
        if (imageFile != null) {
            outState.putString("image_name", imageFile.toString());
        }

		outState.putBoolean("opened_from_outside", openedFromOutside);

        super.onSaveInstanceState(outState);
    }
    private final static int REQUEST_CODE = 124;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			// Continues only when some result came back, storage permission is held by
			// PermissionUtils' check, and CAMERA is granted; otherwise a toast is shown and the
			// activity finishes.
			case REQUEST_CODE: {
				boolean cameraGrantResult = false;
				if (grantResults.length > 0) {
					if (PermissionUtils.hasStoragePermission(CameraActivity.this)) {
						cameraGrantResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
					}
                }

				if(!cameraGrantResult){
					Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
