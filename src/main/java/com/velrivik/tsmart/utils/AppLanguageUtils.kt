/*
 * Stores the user's chosen app language and applies it to the resources of the application and a
 * given context. init must run first, because it captures the Application and opens the
 * "shared_data" preferences that every read and write goes through. setSettingLanguage saves a
 * language tag, and getSettingLanguage maps that tag back to a known locale. getAppLanguage
 * resolves the "system" choice to the device locale and reduces it to one supported locale.
 * changeAppLanguage pushes that locale into the configurations of both the Application and the
 * passed context.
 */
package com.velrivik.tsmart.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * 多语言支持类
 *
 */
object AppLanguageUtils {
    /**
     * Set only by init, and checked by changeAppLanguage before use.
     */
    private lateinit var mApplication: Application
    /**
     * Stays null until init runs, so reads before then fall through to English and writes do
     * nothing.
     */
    private var sp: SharedPreferences? = null
    /**
     * 初始化
     */
    @JvmStatic
    fun init(application: Application) {
        mApplication = application
        sp = mApplication.getSharedPreferences("shared_data",
                Context.MODE_PRIVATE)
    }

    /**
     * 切换Application及传入Context的语种
     */
    @JvmStatic
    fun changeAppLanguage(context: Context) {
        // Only this entry point guards against a missing init; the getters and setter quietly use
        // the null preferences instead.
        if (!::mApplication.isInitialized) {
            throw IllegalArgumentException("AppLanguageUtils is not initialized.")
        }
        // Updating the Application as well as the context keeps resources looked up through the
        // application context in the same language.
        changLanguage(mApplication)
        changLanguage(context)
    }

    @JvmStatic
    private fun changLanguage(context: Context) {
        val resources = context.resources
        val dm = resources.displayMetrics
        val config = resources.configuration
        val cl = getAppLanguage()
        // On API 24 and above, both the primary locale and the locale list are set; older releases
        // only have the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            config.setLocale(cl)
            config.setLocales(LocaleList(cl))
        } else {
            config.locale = cl
        }
        // This mutates the context's existing Resources in place, so later string lookups on that
        // context use the new locale.
        resources.updateConfiguration(config, dm)
        if (Build.VERSION.SDK_INT >= 24) {
            context.createConfigurationContext(config)
        }
    }

    /**
     * 获取设置中的语种
     */
    @JvmStatic
    fun getSettingLanguage(): Locale {
        // A missing key defaults to the SYSTEM tag, so a fresh install follows the device
        // language.
        val locale = sp?.getString("language", Languages.SYSTEM.toLanguageTag())
        // Matching is by exact language tag string, and any tag not in this chain resolves to
        // ENGLISH.
        return if (locale == Languages.CHINESE.toLanguageTag()) {
            Languages.CHINESE
        } else if (locale == Languages.CHINESE_HANT.toLanguageTag()) {
            Languages.CHINESE_HANT
        } else if (locale == Languages.ENGLISH.toLanguageTag()) {
            Languages.ENGLISH
        } else if (locale == Languages.JAPANESE.toLanguageTag()) {
            Languages.JAPANESE
        } else if (locale == Languages.GERMAN.toLanguageTag()) {
            Languages.GERMAN
        } else if (locale == Languages.FRENCH.toLanguageTag()) {
            Languages.FRENCH
        } else if (locale == Languages.SPANISH.toLanguageTag()) {
            Languages.SPANISH
        } else if (locale == Languages.PORTUGUESE.toLanguageTag()) {
            Languages.PORTUGUESE
        } else if (locale == Languages.HINDI.toLanguageTag()) {
            Languages.HINDI
        } else if (locale == Languages.INDONESIAN.toLanguageTag()) {
            Languages.INDONESIAN
        } else if (locale == Languages.RUSSIAN.toLanguageTag()) {
            Languages.RUSSIAN
        } else if (locale == Languages.THAI.toLanguageTag()) {
            Languages.THAI
        } else if (locale == Languages.ARABIC.toLanguageTag()) {
            Languages.ARABIC
        } else if (locale == Languages.ITALY.toLanguageTag()) {
            Languages.ITALY
        } else if (locale == Languages.NETHERLANDS.toLanguageTag()) {
            Languages.NETHERLANDS
        } else if (locale == Languages.POLAND.toLanguageTag()) {
            Languages.POLAND
        } else if (locale == Languages.ROMANIA.toLanguageTag()) {
            Languages.ROMANIA
        } else if (locale == Languages.TURKEY.toLanguageTag()) {
            Languages.TURKEY
        } else if (locale == Languages.SYSTEM.toLanguageTag()) {
            Languages.SYSTEM
        } else {
            Languages.ENGLISH
        }
    }
    /**
     * 设置语种
     */
    @JvmStatic
    fun setSettingLanguage(locale: Locale) {
        // commit writes synchronously, so a getSettingLanguage call right after this one sees the
        // new value.
        sp?.edit()?.putString("language", locale.toLanguageTag())?.commit()
    }
    /**
     * 获取应用程序的语言
     */
    @JvmStatic
    fun getAppLanguage(): Locale {
        var locale = getSettingLanguage()
        // SYSTEM is replaced by the device's first configured locale before the language mapping
        // below.
        if (locale == Languages.SYSTEM) {
            if (Build.VERSION.SDK_INT >= 24) {
                locale = Resources.getSystem().configuration.locales[0]
            } else {
                locale = Resources.getSystem().configuration.locale
            }
        }
        // Only the language code is compared, so a device locale with any country maps to the
        // supported locale sharing its language.
        val language = locale.language
        return if (language == Languages.CHINESE.language) {
            // Chinese is the only language split by country: a locale whose country equals
            // CHINESE_HANT's country gets CHINESE_HANT, and every other Chinese locale gets
            // CHINESE.
            if (locale.country == Languages.CHINESE_HANT.country) {
                Languages.CHINESE_HANT
            } else {
                Languages.CHINESE
            }
        } else if (language == Languages.ENGLISH.language) {
            Languages.ENGLISH
        } else if (language == Languages.JAPANESE.language) {
            Languages.JAPANESE
        } else if (language == Languages.GERMAN.language) {
            Languages.GERMAN
        } else if (language == Languages.FRENCH.language) {
            Languages.FRENCH
        } else if (language == Languages.SPANISH.language) {
            Languages.SPANISH
        } else if (language == Languages.PORTUGUESE.language) {
            Languages.PORTUGUESE
        } else if (language == Languages.HINDI.language) {
            Languages.HINDI
        } else if (language == Languages.INDONESIAN.language) {
            Languages.INDONESIAN
        } else if (language == Languages.RUSSIAN.language) {
            Languages.RUSSIAN
        } else if (language == Languages.THAI.language) {
            Languages.THAI
        } else if (language == Languages.ARABIC.language) {
            Languages.ARABIC
        } else if (language == Languages.ITALY.language) {
            Languages.ITALY
        } else if (language == Languages.NETHERLANDS.language) {
            Languages.NETHERLANDS
        } else if (language == Languages.POLAND.language) {
            Languages.POLAND
        } else if (language == Languages.ROMANIA.language) {
            Languages.ROMANIA
        } else if (language == Languages.TURKEY.language) {
            Languages.TURKEY
        } else {
            // A device language with no matching constant falls back to ENGLISH.
            Languages.ENGLISH
        }
    }
}
