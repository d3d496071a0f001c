/*
 * Paints a lomo overlay into a bitmap: a black vignette growing with distance from the centre,
 * plus a warm tinted flare. The flare is either a radial falloff or a mask built from the host's
 * small bitmap. onApply turns two slider values into VignetteParams, and render reads them row by
 * row. The mask is built on the first render that needs it and kept until reset.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cybera.pixeq.curve.PixelUtils;

public final class LomoEffect extends Effect {

	private static int tintRed=254;
	private static int tintGreen=224;
	private static int tintBlue=58;
	private FloatImage lomoMask;
	
	@Override
	protected void render(Bitmap bitmap, Params parameters, int width, int height) {
		final VignetteParams params=(VignetteParams)parameters;
		// Build the flare mask once from the red channel of the small bitmap, smoothed six times
		if (params.useLomoMask&&lomoMask==null) {
			Bitmap smallBitmap=host.smallBitmap;
			if (smallBitmap!=null) {
				int w=smallBitmap.getWidth();
				int h=smallBitmap.getHeight();
				FloatImage im1=new FloatImage(w,h);
				FloatImage im2=new FloatImage(w,h);
				for (int i=0;i<h;i++)
					for (int j=0;j<w;j++) {
						int pxl=smallBitmap.getPixel(j,i);
						// Red above half maps linearly onto 0..1 and the rest becomes 0; red 191
						// gives (0.749-0.5)*2, about 0.5.
						int red=(pxl>>16)&0xff;
						float fred=(float)red/255.0f;
						im1.set(j,i,PixelUtils.clamp01((fred-0.5f)*2.0f));
					}
				
				// In each of six passes, im1 is added into im2 at offset 0,0 with weight 1 and at
				// the four diagonal offsets with weight 0.25. Then im1 is zeroed and the buffers
				// swap, so lomoMask ends up holding the last sum.
				for (int i=6;i>0;i--) {
					im2.addScaled(im1,0,0,1.0f);
					im2.addScaled(im1,1,1,0.25f);
					im2.addScaled(im1,-1,1,0.25f);
					im2.addScaled(im1,1,-1,0.25f);
					im2.addScaled(im1,-1,-1,0.25f);
					
					im1.maxValue=0.0f;
					int length=im1.data.length;
					for (int k=0;k<length;k++)
						im1.data[k]=0.0f;
					
					FloatImage tmp=im1; 
					im1=im2;
					im2=tmp;
				}
				lomoMask=im1;
			}
		}
		
		float halfW=(float)width/2.0f;
		float halfH=(float)height/2.0f;
		float rDiff=params.vignetteRout-params.vignetteRin;
		// Distances are divided by half the diagonal, so rPos is 0 at the centre and 1 at the
		// corners.
		float rScale=(float)Math.sqrt(width*width+height*height)/2.0f;
		int pixel[]=new int[width];
		for (int i=0;i<height;i++) {
			reportProgress("Applying LOMO...",i,height);
			
			bitmap.getPixels(pixel,0,width,0,i,width,1);
			for (int j=0;j<width;j++) {
				int red,green,blue;
				float dx=((float)j-halfW+0.0f)/rScale;
				float dy=((float)i-halfH+0.0f)/rScale;
				float rPos=(float)Math.sqrt(dx*dx+dy*dy);
				
				// The ramp runs from vignetteRin to vignetteRout and is clamped, then squared.
				// With Rin 0.5, Rout 1.0 and rPos 0.75, the ramp is 0.5 and alpha is
				// round(0.25*255)=64.
				float vignette=(rPos-params.vignetteRin)/rDiff;
				if (vignette>1.0f)
					vignette=1.0f;
				else 
					if (vignette<0.0f)
						vignette=0.0f;
				int vignetteAlpha=0;
				if (vignette>0.0f) {
					float v2=vignette*vignette;
					vignetteAlpha=Math.round(v2*255.0f);
				}
				
				int flareAlpha=0;
				if (!params.useLomoMask) {
					if (rPos<=params.flareRadius) {
						// Full density at the centre fades linearly to zero at flareRadius.
						float fq=1.0f-rPos/params.flareRadius;
						flareAlpha=Math.round(fq*params.flareDensity*255.0f);
					}
				} else {
					// Until a mask exists, fq stays 1, so the flare covers the whole image at
					// flareDensity.
					float fq=1.0f;
					if (lomoMask!=null) {
						// Bilinear sample at this pixel's position scaled into mask size, divided
						// by maxValue, so the brightest mask point gives full flareDensity.
						float localX=(float)j*(float)lomoMask.width/(float)width;
						float localY=(float)i*(float)lomoMask.height/(float)height;
						
						int lomoX1=lomoMask.clampX((int)Math.floor(localX));
						int lomoY1=lomoMask.clampY((int)Math.floor(localY));
						int lomoX2=lomoMask.clampX(lomoX1+1);
						int lomoY2=lomoMask.clampY(lomoY1+1);
						
						float fx=localX-(float)lomoX1;
						float fy=localY-(float)lomoY1;
						
						float a=PixelUtils.lerp(lomoMask.get(lomoX1,lomoY1),lomoMask.get(lomoX2,lomoY1),fx); 
						float b=PixelUtils.lerp(lomoMask.get(lomoX1,lomoY2),lomoMask.get(lomoX2,lomoY2),fx);
						float p=PixelUtils.lerp(a,b,fy);
						
						fq=p/lomoMask.maxValue;
					}
					flareAlpha=Math.round(fq*255.0f*params.flareDensity);
				}
				
				// Blend the dark vignette with the tinted flare
				if (vignetteAlpha==255) {
					pixel[j]=Color.argb(vignetteAlpha,0,0,0);
				} else {
					if (vignetteAlpha!=0&&flareAlpha!=0) {
						// Alpha is capped at 255, and the tint gets the flare's share. With
						// vignetteAlpha=100 and flareAlpha=100: a=200, part=15500,
						// red=254*15500/255/200=77.
						int a=vignetteAlpha+flareAlpha;
						if (a>255) a=255;
						
						int flarePart=(255-vignetteAlpha)*flareAlpha;
						red=tintRed*flarePart/255/a;
						green=tintGreen*flarePart/255/a;
						blue=flarePart*tintBlue/255/a;
					
						pixel[j]=Color.argb(a,red,green,blue);
					} else
						if (flareAlpha!=0)
							pixel[j]=Color.argb(flareAlpha&0xff,tintRed,tintGreen,tintBlue);
						else
							if (vignetteAlpha!=0)
								pixel[j]=Color.argb(vignetteAlpha&0xff,0,0,0);
				}
			}
			// Pixels with neither vignette nor flare keep the values read by getPixels.
			bitmap.setPixels(pixel,0,width,0,i,width,1);
		}
	}
	
	@Override
	protected float getScale() { return 8.0f; }

	public LomoEffect(EffectFragment owner) {
		super(owner,"lomo");
	}
	
	@Override
	public int getKind() { return 0; }
	
	@Override
	public boolean isIdentity() {
		boolean res=false;
		// Pending params count as a change. Applied params are identity when the flare has zero
		// radius or density and the vignette starts at rPos 1 or beyond.
		if (pendingParams!=null) return false;
		VignetteParams vignette=(VignetteParams)appliedParams;
		if (vignette==null) {
			res=true;
		} else {
			return ((vignette.flareRadius==0)||(vignette.flareDensity==0))&&(vignette.vignetteRin>=1.0f);
		}
		return res;
	}
	
	@Override
	protected void onApply(float v1, float v2) {
		super.onApply(v1, v2);
		VignetteParams params=new VignetteParams();
		// The sign of v1 picks the wider falloff and the sign of v2 turns on the mask. With v1=0.4
		// and v2=-0.6: Rin=0.62, Rout=0.62+0.65+0.1=1.37, flareRadius=0.9, flareDensity=0.27, no
		// mask.
		boolean light=v1>0.0f;
		params.useLomoMask=v2>0.0f;
		
		v1=Math.abs(v1);
		v2=Math.abs(v2);
		
		params.vignetteRin=1.0f-0.95f*v1;
		params.vignetteRout=params.vignetteRin+(light?0.65f:0.4f)+v1/4.0f;
		params.flareRadius=0.6f+v2/2.0f;
		params.flareDensity=0.45f*v2;
		
		setParams(params);
	}
	@Override
	public synchronized void reset() {
		super.reset();
		// Dropping the mask makes the next mask render rebuild it from the current small bitmap.
		lomoMask=null;
	}
}
