package io.vallelin.networkmodule.utils

/**
 * The logger's gzip interceptor: compresses each request body.
 */
class GzipRequestInterceptor : io.vallelin.xlog.network.GzipRequestInterceptor()
