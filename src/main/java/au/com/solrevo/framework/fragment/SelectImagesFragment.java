/*
 * Lets the user add photos to an advert from the camera or a gallery picker, and shows the
 * advert's existing listing images and its new bitmaps in two grids. Each picked or captured image
 * is shrunk toward a 1280x960 bound, turned upright from its EXIF orientation and appended to the
 * new-images adapter, whose callbacks copy the lists back into the advert. That advert, read from
 * the arguments, is changed in place. It is posted over EventBus on each change on a landscape
 * tablet, or re-posted as sticky on stop outside landscape. The camera result relies on
 * mCurrentPhotoPath being set beforehand by createImageFile.
 */
package au.com.solrevo.framework.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.adapter.SelectImagesAdapter;
import au.com.solrevo.framework.model.Category;
import au.com.solrevo.framework.model.ListingImage;
import au.com.solrevo.framework.model.MyAdvert;
import au.com.solrevo.framework.util.ScalingUtilities;
import au.com.solrevo.framework.util.UIUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectImagesFragment extends BaseDialogFragment implements View.OnClickListener, SelectImagesAdapter.BitmapChangeListener<Object> {

    /**
     * Argument key holding the parcelable advert; newInstance writes it and onCreateView reads it,
     * so the fragment has to be built through newInstance.
     */
    private static final String EXTRA_ADVERT = "TheAdvert";

    /**
     * Saved-state key for mCurrentPhotoPath, so the camera's output path outlives recreation of
     * the fragment while the camera app is in front.
     */
    private static final String CAMERA_TMP_FILENAME = "tmp_filename";
    /**
     * Request codes that let onActivityResult tell a camera capture (11) from a gallery pick (12);
     * any other code falls through to the superclass only.
     */
    private static final int CAMERA_REQUEST_CODE = 11;
    private static final int GALLERY_REQUEST_CODE = 12;

    /**
     * Landscape bounds for new images; the gallery path swaps them to 960x1280 when the source is
     * not wider than tall.
     */
    private static final int SCALE_MAX_WIDTH = 1280;
    private static final int SCALE_MAX_HEIGHT = 960;

    private GridView existingImages;
    private GridView newImages;
    private SelectImagesAdapter newImagesAdapter;
    private SelectImagesAdapter existingImagesAdapter;
    private TextView pricingStrategy;

    private MyAdvert theAdvert;

    private View existingTitle;
    private View newTitle;

    /**
     * Holds "file:" plus the absolute path of the file the camera writes to; set by
     * createImageFile and read back when CAMERA_REQUEST_CODE returns.
     */
    private String mCurrentPhotoPath;

    public static SelectImagesFragment newInstance(MyAdvert theAdvert) {
        SelectImagesFragment f = new SelectImagesFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ADVERT, theAdvert);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera output path; the key is present only if onSaveInstanceState
        // ran, and its value may be null when no capture was started.
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey(CAMERA_TMP_FILENAME)) {
                mCurrentPhotoPath = savedInstanceState.getString(CAMERA_TMP_FILENAME);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString(CAMERA_TMP_FILENAME, mCurrentPhotoPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_selectimages, container, false);

        final Button camera = (Button) view.findViewById(R.id.select_camera);
        final Button gallery = (Button) view.findViewById(R.id.select_gallery);
        final Button doneButton = (Button) view.findViewById(R.id.done_button);

        existingImages = (GridView) view.findViewById(R.id.current_images);

        newImages = (GridView) view.findViewById(R.id.new_images);

        pricingStrategy = (TextView) view.findViewById(R.id.price_strategy);

        existingTitle = view.findViewById(R.id.current_images_title);
        newTitle = view.findViewById(R.id.new_images_title);

        theAdvert = getArguments().getParcelable(EXTRA_ADVERT);
        final Category theCat = theAdvert.getListingCategory();
        if (theCat != null) {
            pricingStrategy.setText(theCat.getPricingStrategyDescription());
        }

        existingImagesAdapter = new SelectImagesAdapter<ListingImage>(getActivity().getApplicationContext(), this, theAdvert.getExistingImagesArray(), ListingImage.class);
        newImagesAdapter = new SelectImagesAdapter<Bitmap>(getActivity().getApplicationContext(), this, theAdvert.getImagesArray(), Bitmap.class);

        // One grid always holds the featured image: with no existing images the existing grid is
        // hidden and the first new image is featured, otherwise the featured image stays among the
        // existing ones.
        if ((theAdvert.getExistingImagesArray() == null) || (theAdvert.getExistingImagesArray().size() == 0)) {
            theAdvert.setExistingImagesArray(new ArrayList<ListingImage>());
            existingTitle.setVisibility(View.GONE);
            existingImages.setVisibility(View.GONE);

            theAdvert.setFirstImageOfNewImagesIsFeatured(true);
            existingImagesAdapter.setContainsFeaturedImage(false);

            newImagesAdapter.setContainsFeaturedImage(true);
        } else {
            existingTitle.setVisibility(View.VISIBLE);

            existingImagesAdapter.setContainsFeaturedImage(true);
            theAdvert.setFirstImageOfNewImagesIsFeatured(false);

            existingImagesAdapter.setContainsFeaturedImage(true);
            newImagesAdapter.setContainsFeaturedImage(false);
        }

        existingImages.setAdapter(existingImagesAdapter);
        newImages.setAdapter(newImagesAdapter);

        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStop() {
        // Outside landscape, replaces the sticky advert event so a screen that subscribes later
        // receives the advert with its current images; removing first drops an earlier sticky copy
        // equal to it.
        if (!UIUtils.isInLandscape(getActivity()) && theAdvert != null) {
            EventBus.getDefault().removeStickyEvent(theAdvert);
            EventBus.getDefault().postSticky(theAdvert);
        }
        super.onStop();
    }

    private void addImage(Bitmap bitmap) {
        newImagesAdapter.addBitmap(bitmap);
    }

    private void pickImage() {
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits results to URIs that can be opened as streams, which
        // getDownsampledBitmap needs for its two openInputStream calls.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // With no camera app to handle the intent nothing happens and the user gets no message; a
        // failed file creation likewise launches nothing.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera write the full-size photo to this file, so the
                // camera path never reads the result Intent and loads the image from
                // mCurrentPhotoPath instead.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is JPEG_ plus the local time to the second and an underscore; createTempFile
        // appends a unique number and .jpg, so two shots in the same second still get separate
        // files in the public Pictures directory.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for reading the photo once the camera returns
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery result: EXIF orientation is read from the resolved file path when there is one
        // (a provider row without a data column gives none, and the image is taken as it is),
        // while pixels are decoded through the content resolver. Rotation is applied after
        // downsampling, so only the smaller bitmap is copied.
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            try {
                Uri selectedImage = data.getData();
                String realPath = getRealPathFromURI(selectedImage);
                Log.d(TAG, "SelectImage: realPath=" + realPath);

                int rotation = ExifInterface.ORIENTATION_NORMAL;
                if (realPath != null && new File(realPath).isFile()) {
                    ExifInterface exif = new ExifInterface(realPath);
                    rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
                Log.d(TAG, "SelectImage: rotation=" + rotation);

                int rotationInDegrees = exifToDegrees(rotation);
                Log.d(TAG, "SelectImage: rotationInDegrees=" + rotationInDegrees);

                // Pixels are decoded through the content resolver, so this works for content URIs
                // even when no file path was found; a null bitmap becomes an IOException so the
                // user sees the same message as for other failures.
                Bitmap bitmap = getDownsampledBitmap(selectedImage, SCALE_MAX_WIDTH, SCALE_MAX_HEIGHT);
                if (bitmap == null) {
                    throw new IOException("Unable to decode " + selectedImage);
                }

                if (rotationInDegrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.preRotate(rotationInDegrees);
                    // Creates a rotated copy with filtering on; for 90 and 270 degrees the copy's
                    // width and height are swapped relative to the source.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    addImage(rotatedBitmap);
                    // Returning here skips the super.onActivityResult call at the end, which only
                    // the unrotated and failed paths reach.
                    return;
                } else {
                    addImage(bitmap);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                Toast.makeText(getActivity(), "Unable to access the selected image", Toast.LENGTH_LONG).show();
            } catch (OutOfMemoryError e) {
                Toast.makeText(getActivity(), "Low on memory, could not load image.", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                Log.d(TAG, mCurrentPhotoPath);
                // Parsing the stored "file:" string gives a file URI whose getPath is the plain
                // absolute path that decodeFile reads below.
                Uri selectedImageUri = Uri.parse(mCurrentPhotoPath);

                String realPath = getRealPathFromURI(selectedImageUri);
                // Orientation is read from the file the camera wrote, since the tag lives in the
                // file's EXIF data and not in the decoded bitmap.
                ExifInterface exif = new ExifInterface(realPath);
                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Log.d(TAG, "SelectImage: rotation=" + rotation);

                // Decodes the full-size photo; it is recycled right after scaling, so only the
                // scaled copy is kept and possibly rotated.
                Bitmap b = BitmapFactory.decodeFile(selectedImageUri.getPath());

                // Scale this down so it doesn't use up all the memory and take all day to upload
                Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(b, SCALE_MAX_WIDTH, SCALE_MAX_HEIGHT, ScalingUtilities.ScalingLogic.FIT);
                b.recycle();

                int rotationInDegrees = exifToDegrees(rotation);
                Log.d(TAG, "SelectImage: rotationInDegrees=" + rotationInDegrees);

                if (rotationInDegrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.preRotate(rotationInDegrees);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                    addImage(rotatedBitmap);
                    return;
                } else {
                    addImage(scaledBitmap);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                Toast.makeText(getActivity(), "Unable to access image from Camera", Toast.LENGTH_LONG).show();
            } catch (OutOfMemoryError e) {
                Toast.makeText(getActivity(), "Low on memory, could not load image.", Toast.LENGTH_SHORT).show();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each source button first sends an analytics event labelled for that source to the
        // application's tracker, then launches the matching activity.
        if (v.getId() == R.id.select_camera) {
            Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("uiAction").setAction("buttonPress").setLabel("PlaceAd_TakePhoto").build());
            dispatchTakePictureIntent();
        } else if (v.getId() == R.id.select_gallery) {
            Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("uiAction").setAction("buttonPress").setLabel("PlaceAd_Gallery").build());
            pickImage();
        } else if (v.getId() == R.id.done_button) {
            // check if we should pop the stack, or do nothing.
            // If we're in landscape it will get changed, if not then pop back.
            if (UIUtils.isInLandscape(getActivity()) && getId() == R.id.ad_details_fragment) {
                // do nothing, user needs to be able to select more images
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onBitmapChanges(List<Bitmap> bitmaps) {
        if (theAdvert != null) {
            ArrayList<Bitmap> allImages = new ArrayList<Bitmap>(bitmaps);
            theAdvert.setImagesArray(allImages);
            if (UIUtils.isTabletInLandscape(getActivity())) {
                EventBus.getDefault().post(theAdvert);
            }
        }
    }

    @Override
    public void onListingImagesChanges(List<ListingImage> listingImages) {
        if (theAdvert != null) {
            ArrayList<ListingImage> allImages = new ArrayList<ListingImage>(listingImages);
            theAdvert.setExistingImagesArray(allImages);
            if (UIUtils.isTabletInLandscape(getActivity())) {
                EventBus.getDefault().post(theAdvert);
            }
        }
    }

    @Override
    public void onSetFeaturedClicked(SelectImagesAdapter adapter) {
        if (adapter == existingImagesAdapter) {
            theAdvert.setFirstImageOfNewImagesIsFeatured(false);
        } else {
            theAdvert.setFirstImageOfNewImagesIsFeatured(true);
        }
        existingImagesAdapter.setContainsFeaturedImage(adapter == existingImagesAdapter);
        newImagesAdapter.setContainsFeaturedImage(adapter == newImagesAdapter);

        existingImagesAdapter.notifyDataSetChanged();
        newImagesAdapter.notifyDataSetChanged();

        if (UIUtils.isTabletInLandscape(getActivity())) {
            EventBus.getDefault().post(theAdvert);
        }
    }

    /**
     * Reads the URI twice, first for bounds only and then for pixels with a sample size; any
     * exception is logged and gives null. Example: a 3000x4000 portrait source is not wider than
     * tall, so targets become 960x1280, and ratios round(3000/960)=3 and round(4000/1280)=3 give
     * sample size 3.
     */
    private Bitmap getDownsampledBitmap(Uri uri, int targetWidth, int targetHeight) {
        Bitmap bitmap = null;

        try {
            InputStream is = getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.Options outDimens = getBitmapDimensions(is);
            // The bounds pass consumes this stream, so downsampleBitmap opens a fresh one for the
            // pixels.
            is.close();

            if (outDimens.outWidth <= outDimens.outHeight) {
                // not wider than tall, so swap the target width/height
                int temp = targetWidth;
                targetWidth = targetHeight;
                targetHeight = temp;
            }

            int sampleSize = calculateSampleSize(outDimens.outWidth, outDimens.outHeight, targetWidth, targetHeight);
            //Decode bitmap
            bitmap = downsampleBitmap(uri, sampleSize);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return bitmap;
    }

    private BitmapFactory.Options getBitmapDimensions(InputStream is) throws FileNotFoundException, IOException {
        BitmapFactory.Options outDimens = new BitmapFactory.Options();
        outDimens.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, outDimens);
        return outDimens;
    }

    /**
     * Returns 1 when the image already fits both targets; otherwise takes the smaller rounded
     * ratio. E.g. 4000x3000 against 1280x960 gives round(3.125)=3 for both, so 3; 2000x900 gives
     * width ratio round(1.5625)=2 and height ratio round(0.9375)=1, so 1.
     */
    private int calculateSampleSize(int width, int height, int targetWidth, int targetHeight) {
        int inSampleSize = 1;
        if (height > targetHeight || width > targetWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) targetHeight);
            final int widthRatio = Math.round((float) width / (float) targetWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Decodes with the given sample size from a newly opened stream, closed in finally even if
     * decoding throws; data that cannot be decoded yields null.
     */
    private Bitmap downsampleBitmap(Uri uri, int sampleSize) throws FileNotFoundException, IOException {
        Bitmap resizedBitmap;
        BitmapFactory.Options outBitmap = null;
        InputStream is = null;
        outBitmap = new BitmapFactory.Options();
        outBitmap.inJustDecodeBounds = false;
        outBitmap.inSampleSize = sampleSize;

        is = getActivity().getContentResolver().openInputStream(uri);

        try {
            resizedBitmap = BitmapFactory.decodeStream(is, null, outBitmap);
        } finally {
            is.close();
        }
        return resizedBitmap;
    }

    /**
     * Only the three pure rotation values map to degrees (90, 180, 270); normal, undefined and
     * mirrored orientations all give 0, so no flip is ever applied.
     */
    private static int exifToDegrees(int exifOrientation) {
        int degree = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degree = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degree = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degree = 270;
        }
        return degree;
    }

    /**
     * Asks the content resolver for the row behind the URI and returns its DATA column; when the
     * query gives no cursor or the row has no such column, the URI's own path is returned. The
     * cursor is closed in finally on every path.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getActivity().getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            try {
                // Only the first row of the result is read.
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (idx < 0) {
                    result = contentURI.getPath();
                } else {
                    result = cursor.getString(idx);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
