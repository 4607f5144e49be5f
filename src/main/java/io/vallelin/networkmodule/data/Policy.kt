/*
 * Carries the gdpr and test consent codes as ConsentType ordinals and converts them back to enums.
 */
package io.vallelin.networkmodule.data

import com.google.gson.annotations.SerializedName

data class Policy (
        @SerializedName("gdpr")
        val gdpr: Int = ConsentType.NO_RECORD.ordinal,

        @SerializedName("test")
        val test: Int = 0
) {
        /**
         * Stores the enum's ordinal as gdpr and leaves test at 0, so CONSENTED becomes gdpr 2.
         */
        constructor(consentType: ConsentType) : this(consentType.ordinal)

        fun getConsentTypeGdpr(): ConsentType {
                // Codes outside 0 to 2, such as 3 or -1, map to ERROR.
                return when (gdpr) {
                        0 -> ConsentType.NO_RECORD
                        1 -> ConsentType.NON_CONSENT
                        2 -> ConsentType.CONSENTED
                        else -> ConsentType.ERROR
                }
        }

        fun getConsentTypeTest(): ConsentType {
                // Indexes values() by position, so test must be 0 to 3, and 3 gives ERROR.
                return ConsentType.values()[test]
        }

        override fun toString(): String {
                return "Policy {" +
                        "gdpr=" + gdpr +
                        ", test=" + test +
                        '}'
        }
}
