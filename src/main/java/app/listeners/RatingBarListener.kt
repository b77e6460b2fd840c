package app.listeners

import android.widget.RatingBar
import app.log.LogHolder
import binding.ReviewBinding
import kotlin.math.ceil

class RatingBarListener(val binding: ReviewBinding): RatingBar.OnRatingBarChangeListener {

    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        LogHolder.logger.d()

        // Retrieve the rating value

        var rating = rating

        // Rounds partial stars up, so 2.5 becomes 3.0 while a whole 3.0 stays unchanged.
        rating = ceil(rating.toDouble()).toFloat()

        // Update the rating bar to show the rounded value
        binding.starRatingBar.setRating(rating)
    }
}
