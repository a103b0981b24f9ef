/*
 * Builds the own-server interstitial's view from one layout and shows it in a dialog. render fills
 * in, in order, the owner info, the click area, the network logo, the close button, the shake
 * animation, the app info and the image or video material, and shows the dialog last, once every
 * part is set.
 */
package com.alrato.api.interstitial

import android.app.Activity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import callback.AdCallback
import com.alrato.api.R
import com.alrato.api.player.VideoPlayLayout
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.tool.AppInfoLayout
import com.homework.fastad.util.AlraToKtUtil

/** The own-server interstitial: the creative with its owner, app facts and close button, in a dialog. */
class InterstitialTemplateV1(apiAdModel: RenderModel, apiAdSlot: AdSlot) : BaseInterstitialTemplate(apiAdModel, apiAdSlot) {

    fun render(activity: Activity, listener: AdCallback) {
        // The page and the listener are handed to the base before any part is set up.
        attach(activity, listener)
        val view = LayoutInflater.from(activity).inflate(R.layout.interstitial_v1_layout, null, false)
        setContentView2(view)
        fillAdOwnerInfo(
            view.findViewById(R.id.id_ad_owner_layout),
            view.findViewById<ImageView>(R.id.id_ad_owner_logo),
            view.findViewById<TextView>(R.id.id_ad_owner_title),
            view.findViewById<TextView>(R.id.id_ad_owner_desc),
            view.findViewById<RatingBar>(R.id.id_ad_owner_rate)
        )
        setClickView(activity, view, view.findViewById(R.id.id_ad_click_look))
        loadAdnLogo(view.findViewById(R.id.id_adn_logo))
        setCloseButton(activity, view.findViewById(R.id.id_ad_close))
        // The click-look view is passed both as the click target above and as the shake
        // animation's companion view.
        setShakeAnim(activity, view.findViewById(R.id.id_ad_shake), view.findViewById(R.id.id_ad_click_look), R.drawable.anim_intertitial_shake)
        setAppInfo(view.findViewById<AppInfoLayout>(R.id.id_app_info))
        // The material is the file that pickFileMaterial chooses from the ad's list; that list is
        // null when the ad has no material block.
        setMaterials(
            view.findViewById(R.id.id_ad_image),
            view.findViewById<VideoPlayLayout>(R.id.id_ad_video),
            AlraToKtUtil.pickFileMaterial(apiAdModel.adMaterial?.fileList)
        )
        showDialog(activity, view)
    }
}
