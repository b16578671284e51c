package com.peltalix.www.activity

import androidx.fragment.app.FragmentActivity

/** Fingerprint login; the fingerprint reader is a device and is not rebuilt here, so the screen is empty. */
class FingerprintLoginActivity : FragmentActivity()
