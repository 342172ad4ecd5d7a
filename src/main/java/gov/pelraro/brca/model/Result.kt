/*
 * Sealed outcome type: Success carries non-null data and Error an exception, so a when over it
 * needs no else branch.
 */
package gov.pelraro.brca.model

// Outcome wrapper that allows for success and error results
sealed class Result<out T> {
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

    companion object ResultException {
        @Throws(Exception::class)
        fun throwExceptionIfError(result: Result<Any>?) {
            if (result == null) {
                return
            }
            if (result is Error) {
                throw result.exception
            }
        }
    }

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
