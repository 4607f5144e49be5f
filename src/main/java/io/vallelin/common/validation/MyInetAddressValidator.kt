package io.vallelin.common.validation

import org.apache.commons.validator.routines.InetAddressValidator

/**
 * The address rules of commons-validator's [InetAddressValidator].
 */
class MyInetAddressValidator private constructor() : InetAddressValidator() {

    companion object {
        /**
         * One shared instance; the private constructor keeps others from making more.
         */
        private val VALIDATOR = MyInetAddressValidator()

        @JvmStatic
        fun getInstance(): MyInetAddressValidator = VALIDATOR
    }
}
