package interstitialadinfo

/** The interstitial spot as its adapters see it (the own-server adapter reads nothing from it). */
interface InterstitialAdInfo
