package com.jetbrains.thinclient.settings

/**
 * Listens for the locale and region settings of the frontend.
 */
class FrontendLocaleAndRegionExtListener
