/*
 * Turns two activation flags and a status string into an integer code from 0 to 4. esignActive
 * being true always yields 0.
 */
package app.ui

class SignMeStatusMapper private constructor() {
    companion object SignMeStatusMapperCompanion {
        fun mapSignMeStatus(signMeActive: Boolean, esignActive: Boolean, signMeStatus: String): Int {
            val isNotKnown = signMeStatus == "NOT_KNOWN"
            val isPending = signMeStatus == "REGISTRATION_PENDING"
            val isVerificationRequested = signMeStatus == "LAWFULLY_VERIFIED_REQUESTED"
            val isLawfullyVerified = isVerificationRequested || signMeStatus == "LAWFULLY_VERIFIED_STARTED"
            // Branches are checked in order: a verification under way before the plain registered case.
            return when {
                !signMeActive && !esignActive && isNotKnown -> 1
                !signMeActive && !esignActive && isPending -> 2
                // For example, signMeActive true, esignActive false and
                // "LAWFULLY_VERIFIED_STARTED" give 4, while "REGISTRATION_PENDING" with the same
                // flags gives 3.
                signMeActive && !esignActive && isLawfullyVerified -> 4
                signMeActive && !esignActive -> 3
                else -> 0
            }
        }
    }
}
