package com.sollario.livesdk.presentation

/** The state of a load: in progress, done with its data, or failed with an error type. */
sealed class Resource<T>(val data: T? = null, val errorType: ResourceError? = null) {
    class Loading<T>(data: T? = null) : Resource<T>(data)
    class Success<T>(data: T) : Resource<T>(data)
    class Error<T>(errorType: ResourceError, data: T? = null) : Resource<T>(data, errorType)
}

enum class ResourceError {
    UNKNOWN_ERROR,
    NO_INTERNET
}
