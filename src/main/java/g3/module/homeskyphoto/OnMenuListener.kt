/*
 * Declares eleven no-argument callbacks, one per menu, drawer, text-panel or camera action; none
 * carries data, so an implementation learns only which action fired.
 */
package g3.module.homeskyphoto

/**
 * The callbacks that HomeSkyActivity forwards. The app that embeds the screen hands one in with
 * setOnListener.
 */
interface OnMenuListener {
    fun onSky()
    fun onPhotoEditor()
    fun onPostStory()
    fun onViewAll()
    fun onAdsTopMenu()
    fun onRate()
    fun onPrivacy()
    fun onFeedback()
    fun onAddTextClick()
    fun onAvailableClick()
    fun onCameraFilterClick()
}
