package au.com.solrevo.framework.job;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.MyAdvert;
import au.com.solrevo.framework.model.PlaceAdResponse;
import au.com.solrevo.framework.network.SslHttpStack;
import au.com.solrevo.framework.util.AppSettings;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpEntityEnclosingRequestBase;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.ByteArrayBody;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Creates or edits an advert with a blocking HttpClient call on the job thread, not through
 * Volley. A PlaceAdResponse is posted on the EventBus, an empty one when the call fails.
 */
public class PlaceAdJob extends Job {

	public static final int PRIORITY = 1;
	private final String TAG = getClass().getSimpleName();
	private static final long serialVersionUID = 1L;
	
	private final EventType mPlaceAd = EventType.PLACE_AD_POST;
	private final EventType mEditAd = EventType.EDIT_AD_PUT;
	private final MyAdvert mAdvert;
	private final boolean isEdit;
	
	public PlaceAdJob(MyAdvert advert) {

		super(new Params(PRIORITY).requireNetwork());
		mAdvert = advert;
		// Edit versus create is fixed here: any advert that already has a listing id is edited.
		isEdit = mAdvert.hasListingId();
	}

	@Override
	public void onAdded() {
		Log.d(TAG, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		JSONObject params = mAdvert.getPostParameters();

		Log.d(TAG, "params=" + params.toString());

		// Any failure below, whether network, I/O or parsing, is printed and an empty
		// PlaceAdResponse is posted, so the screen hears of it. The job is not rerun.
		try {
			ACApplication app = ACApplication.getInstance();
			boolean allowSelfSignedCert = app.isSelfSignedCertificateAllowed();			
			// A new client is built on every run. Whether self-signed certificates are accepted
			// follows the app setting.
			SslHttpStack sslHttpStack = new SslHttpStack(allowSelfSignedCert);
			
			HttpClient client = sslHttpStack.getmHttpClient();

			HttpEntityEnclosingRequestBase entityRequest;
			
			//determine edit or place ad
			if(isEdit) {
				// The edit URL template is formatted with the listing id. New adverts always go to
				// the fixed place-ad URL.
				entityRequest = new HttpPut(String.format(mEditAd.getUrl(), mAdvert.getListingId()));
			} else {
				entityRequest = new HttpPost(mPlaceAd.getUrl());
			}
			
			//add security token, if available
			AppSettings settings = AppSettings.getInstance(ACApplication.getAppContext());
			String securityToken = settings.getString(AppSettings.Key.LOGIN_TOKEN);
			// Without a stored login token the request is sent with no Security-Token header.
			if(!TextUtils.isEmpty(securityToken)) {
				entityRequest.addHeader("Security-Token", securityToken);
			}
			
			//build request parameters
			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The whole advert travels as one JSON text part named "classified", alongside any
            // image parts.
            entityBuilder.addTextBody("classified", params.toString());
            
            if(mAdvert.hasImages()) {
            	
            	//convert bitmaps to bytearrays
            	String uniqueListingId = mAdvert.getUniqueFileNamePrefix();
	    		java.util.List<Bitmap> adImages = mAdvert.getImagesArray();
	    		
	    		int i = 0;
	    		for(Bitmap eachImage : adImages) {		
	    			
	    			//field name is the listing prefix followed by the image's position
	    			String imageName = uniqueListingId + i;
	    			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    			// Each bitmap is re-encoded as JPEG at quality 75, whatever its source format.
	    			eachImage.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream); 
	    			byte[] byteData = byteArrayOutputStream.toByteArray(); 
	    			// With prefix "p", the third image gets the field "p2" and the file name
	    			// "p2.jpg".
	    			ByteArrayBody byteArrayBody = new ByteArrayBody(byteData, imageName + ".jpg");
	    			entityBuilder.addPart(imageName, byteArrayBody);
	    			i++;
	    		}
            }
            
            HttpEntity entity = entityBuilder.build();
            entityRequest.setEntity(entity);
                
			//execute the place/edit ad request
			HttpResponse response = client.execute(entityRequest);
			// Reads the whole response body into memory before parsing.
			String result = EntityUtils.toString(response.getEntity());
			
			Gson gson = new Gson();
			PlaceAdResponse returnObj = gson.fromJson(result, PlaceAdResponse.class);
			EventBus.getDefault().post(returnObj);
			Log.v("result", result + " " + returnObj.getResultState());		 

		} catch (Exception e) {
			// Log exception
			e.printStackTrace();
			EventBus.getDefault().post(new PlaceAdResponse());
		}

	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
	
}
