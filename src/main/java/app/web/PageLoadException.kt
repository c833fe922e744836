package app.web

/**
 * Reported to Crashes when the web app fails to load or does not finish loading in time.
 */
class PageLoadException(message: String) : Exception(message)
