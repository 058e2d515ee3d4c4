/*
 * Supplies a Gallery with thumbnail ImageViews for one kind of item, taking the item count and
 * thumbnail prefix from the kind given to the constructor. getView folds each position into the
 * range of real entries by modulo, so the reported count of Const.MAX_VALUE lets the gallery
 * scroll without end. Each view carries the item index it shows as its tag, with -1 for the
 * optional empty entry. Views are sized from the parent's screen width relative to a 320-unit
 * base.
 */
package com.velvavan.PhotoAvatarAU;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ItemImageAdapter extends BaseAdapter {
	private Context mContext;
	private int mGalleryItemBackground;
	private ItemsViewAct parent;
	private float parentScreenWidth, parentScreenHeight;
	private int itemKind, itemNum, elementsNum;
	private boolean addNoneItem;
	private String itemImagePreffix;
	private boolean extraOrder = false;
	private int extraRefIndex = 0;

	public ItemImageAdapter(Context c, ItemsViewAct p, int kind, boolean none, boolean exOrder, int refIndex) {
		mContext = c;
		parent = p;
		itemKind = kind;
		addNoneItem = none;
		extraOrder = exOrder;
		extraRefIndex = refIndex;

		parentScreenWidth = parent.screenWidth;
		parentScreenHeight = parent.screenHeight;

		// Any kind not matched below falls back to the special-item count and prefix.
		if (kind == Const.ItemKindSkin) {
			itemNum = Const.ItemNumSkin;
			itemImagePreffix = Const.ItemThumbPreffixSkin;
		} else if (kind == Const.ItemKindMouth) {
			itemNum = Const.ItemNumMouth;
			itemImagePreffix = Const.ItemThumbPreffixMouth;
		} else if (kind == Const.ItemKindEyes) {
			itemNum = Const.ItemNumEyes;
			itemImagePreffix = Const.ItemThumbPreffixEyes;
		} else if (kind == Const.ItemKindScar) {
			itemNum = Const.ItemNumScar;
			itemImagePreffix = Const.ItemThumbPreffixScar;
		} else if (kind == Const.ItemKindExpression) {
			itemNum = Const.ItemNumExpression;
			itemImagePreffix = Const.ItemThumbPreffixExpression;
		} else if (kind == Const.ItemKindTeeth) {
			itemNum = Const.ItemNumTeeth;
			itemImagePreffix = Const.ItemThumbPreffixTeeth;
		} else {
			itemNum = Const.ItemNumSp;
			itemImagePreffix = Const.ItemThumbPreffixSpecial;
		}

		// The empty entry takes slot 0, so it adds one slot to the cycle of views.
		if (none)
			elementsNum = itemNum + 1;
		else
			elementsNum = itemNum;

		{
		    // The resource id falls back to 0 when the attribute is unset, and the TypedArray must
		    // be recycled once read.
		    TypedArray a = mContext.obtainStyledAttributes(R.styleable.Gallery1);
            mGalleryItemBackground = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
            a.recycle();
        }
	}

	// effectively endless so the gallery can wrap around
	public int getCount() {
		return Const.MAX_VALUE;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return (itemNum + position) % itemNum;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(mContext);
		// Folds the position into 0..elementsNum-1; for example, with elementsNum 5, position 12
		// gives (5+12)%5 = 2.
		int num = (elementsNum + position) % elementsNum;
		int tagnum;
		if (extraOrder) {
			// Slot 0 is empty, slots 1..ItemNumSp1 list indices from ItemNumSp0+ItemNumSp1-1 down
			// to ItemNumSp0, and later slots count up from index 0.
			if (addNoneItem) {
				if (num == 0) {
					i.setImageResource(R.drawable.bt_transparent);
					tagnum = -1;
				} else if (num < Const.ItemNumSp1 + 1) {
					tagnum = Const.ItemNumSp0 + Const.ItemNumSp1 - 1 - (num - 1);
					i.setImageBitmap(PartsSet.getItemThumbImage(itemKind, tagnum));
				} else {
					tagnum = num - (Const.ItemNumSp1 + 1);
					i.setImageBitmap(PartsSet.getItemThumbImage(itemKind, tagnum));
				}
			}
			else {
				// Slot 0 shows index 0, slots 1..ItemNumEyesIn-1 list indices from ItemNumEyesIn-1
				// down to 1, and later slots keep their own number.
				if (num == 0) {
					tagnum = 0;
					i.setImageBitmap(PartsSet.getItemThumbImage(itemKind, tagnum));
				} else if (num < Const.ItemNumEyesIn) {
					tagnum = Const.ItemNumEyesIn - num;
					i.setImageBitmap(PartsSet.getItemThumbImage(itemKind, tagnum));
				} else {
					tagnum = num;
					i.setImageBitmap(PartsSet.getItemThumbImage(itemKind, num));
			    }
			}
		}
		else {
			if (addNoneItem) {
				if (num == 0) {
					i.setImageResource(R.drawable.bt_transparent);
					tagnum = -1;
				} else {
					tagnum = num - 1;
					i.setImageBitmap(PartsSet.getItemThumbImage(itemKind, tagnum));
				}
			}
			else {
				tagnum = num;
				i.setImageBitmap(PartsSet.getItemThumbImage(itemKind, num));
			}
		}
		i.setTag(tagnum);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setBackgroundResource(R.drawable.item_bg);
	  	// Sizes scale from a 320-wide base: on a 640-pixel screen baserat is 2, giving a height of
	  	// 100 and a width of (int)(50*119/101*2) = 117 pixels.
	  	float basescale = 320.0f;
    	float baserat = parentScreenWidth / basescale;
    	float ivh = 50.0f;
    	float ivw = ivh * 119.0f / 101.0f;
		Gallery.LayoutParams lp = new Gallery.LayoutParams((int)(ivw * baserat), (int)(ivh * baserat));
		i.setLayoutParams(lp);

		return i;
	}
}
