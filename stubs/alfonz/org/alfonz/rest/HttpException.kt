// Stand-in for org.alfonz.rest.HttpException, which no registry serves: the error of a non-success
// HTTP response.
package org.alfonz.rest

import retrofit2.Response

class HttpException(val response: Response<*>) : RuntimeException("HTTP ${response.code()} ${response.message()}")
