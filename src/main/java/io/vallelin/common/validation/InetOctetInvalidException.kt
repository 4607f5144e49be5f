/*
 * Carries one of a fixed set of octet parsing errors. Each enum constant supplies its own text,
 * which both message and localizedMessage return unchanged.
 */
package io.vallelin.common.validation

/**
 * Custom error in case InetOctet parsing fails
 *
 * @param error the type of Error [InetOctetInvalidException] encountered
 */
class InetOctetInvalidException(val error: Error) : Exception() {

    enum class Error {
        MAX_HEX_DIGITS {
            override val errorMessage: String
                get() = "Too many hex digits per group"
        },

        NUMBER_FORMAT {
            override val errorMessage: String
                get() = "Invalid number format"
        },

        OUTSIDE_SHORT_BOUNDS {
            override val errorMessage: String
                get() = "Octet Int was below 0 or exceeded Short bounds"
        };

        /**
         * Every constant must override this, so adding an Error means giving it a message.
         */
        abstract val errorMessage: String
    }

    override val message: String = error.errorMessage

    override fun getLocalizedMessage(): String =
        error.errorMessage

}
