/*
 * Lets the user crop an image given by URI and writes the cropped result back as a JPEG. onCreate
 * loads the bitmap from the "img_uri" extra into the crop view, fixes the aspect ratio and routes
 * all three buttons to onClick. The output URI is the input one unless a "cropimg_saveuri" extra
 * is supplied. onClick rotates by 90 degrees, cancels, or saves and finishes with RESULT_OK, or
 * with RESULT_CANCELED if writing fails.
 */
package com.talnorix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;
import com.talnorix.android.R;
import com.talnorix.android.util.CommonUtils;

import java.io.IOException;
import java.io.OutputStream;

public class CropActivity extends BaseActivity implements View.OnClickListener {
private CropImageView cropImageView; 
private ImageView saveButton;
private ImageView rotateButton;
private ImageView cancelButton;
	
	
	/**
	 * Holds the source URI first, then the destination written on save once onCreate swaps in a
	 * supplied save URI.
	 */
	private Uri imageUri;
	
	

	@Override
	public void onClick(View v) {
		
	        switch (v.getId()) {
	            case R.id.cropimg_cancel:
	            	setResult(RESULT_CANCELED);
	            	finish();
	                break;
	            case R.id.cropimg_save :
	            	Bitmap croppedImage=null;
	            	
	            		croppedImage = cropImageView.getCroppedImage();
	            	 try {
	      				// Overwrites whatever the content resolver maps to imageUri; on
	      				// IOException the caller gets RESULT_CANCELED instead.
	      				OutputStream os=getContentResolver().openOutputStream(imageUri);
	      				// Quality 90 on the 0–100 JPEG scale.
	      				croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, os);
	      				os.close();
	      			} catch (IOException e) {
	      				e.printStackTrace();
	      				setResult(RESULT_CANCELED);
	      				finish();
	      				return;
	      			}
	                Intent intent=new Intent();
	            	setResult(RESULT_OK);
	            	finish();
	                break;
	            case R.id.cropimg_rotate:
	            	 // Each tap turns the image a further 90 degrees, so four taps bring it back
	            	 // upright.
	            	 cropImageView.rotateImage(90);
	            	break;
	            default:
	                break;
	        }
	    }
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		cropImageView=(CropImageView) findViewById(R.id.cropimg);
		 Intent intent = getIntent();
		 imageUri = (Uri) intent.getParcelableExtra("img_uri");
		 Bitmap b=CommonUtils.loadBitmap(imageUri,this);
		 	CommonUtils.getScreenSize(this);
            cropImageView.setImageBitmap(b);
            // Read after the bitmap is loaded, so the image always comes from "img_uri" and this
            // only redirects where the crop is saved.
            Uri saveUri=intent.getParcelableExtra("cropimg_saveuri");
            if (saveUri!=null) {
            	this.imageUri=saveUri;
			}
            
             rotateButton=(ImageView) findViewById(R.id.cropimg_rotate);
             rotateButton.setOnClickListener(this);
             
             cropImageView.setFixedAspectRatio(true);
             
             saveButton=(ImageView) findViewById(R.id.cropimg_save);
             saveButton.setOnClickListener(this);
             
             cancelButton=(ImageView) findViewById(R.id.cropimg_cancel);
             cancelButton.setOnClickListener(this);
	}
}
