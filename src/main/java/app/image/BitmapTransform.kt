package app.image

import com.bumptech.glide.load.resource.bitmap.CenterCrop

/**
 * The review's goods image: Glide's centre crop, which scales the bitmap to fill its view, centred,
 * and cuts off what is left over.
 */
class BitmapTransform : CenterCrop()
