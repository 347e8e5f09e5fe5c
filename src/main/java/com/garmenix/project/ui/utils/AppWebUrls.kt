package com.garmenix.project.ui.utils

import com.garmenix.project.sources.remote.utils.getSecret

/**
 * Endpoints web e demais URLs da aplicação em um único lugar.
 *
 * Os endereços web podem ser sobrescritos pelos segredos `ORA_SITE_URL` e `ORA_TERMS_URL`.
 * Se um valor não estiver definido, usa-se o padrão abaixo.
 */
object AppWebUrls {

    private const val DEFAULT_SITE_URL = "https://site.example/"

    /**
     * Resolved once, on first access to AppWebUrls; the value then stays fixed for the whole
     * process.
     */
    val siteUrl: String = getSecret("ORA_SITE_URL", DEFAULT_SITE_URL)
    
    private const val DEFAULT_TERMS_URL = "https://site.example/terms/"

    /**
     * Same rule as siteUrl: DEFAULT_TERMS_URL is used when ORA_TERMS_URL is not set.
     */
    val termsUrl: String = getSecret("ORA_TERMS_URL", DEFAULT_TERMS_URL)

    // Redes sociais — endereços públicos.
    const val TIKTOK_URL = "https://www.tiktok.com/@sample_app"
    const val INSTAGRAM_URL = "https://www.instagram.com/sample_app/"
    const val X_URL = "https://x.com/SampleApp"

    // Link de distribuição na Play Store.
    const val PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.garmenix.project"
}
