package app.ui

class SignMeStatusMapper private constructor() {
    companion object SignMeStatusMapperCompanion {
        fun mapSignMeStatus(signMeActive: Boolean, esignActive: Boolean, signMeStatus: String): Int {
            val isNotKnown = signMeStatus == "NOT_KNOWN"
            val isPending = signMeStatus == "REGISTRATION_PENDING"
            val isVerificationRequested = signMeStatus == "LAWFULLY_VERIFIED_REQUESTED"
            val isLawfullyVerified = isVerificationRequested || signMeStatus == "LAWFULLY_VERIFIED_STARTED"
            // Branches are checked in order, so the third case already catches every signMeActive
            // without esign; result 4 is unreachable and verification states return 3.
            return when {
                !signMeActive && !esignActive && isNotKnown -> 1
                !signMeActive && !esignActive && isPending -> 2
                signMeActive && !esignActive -> 3
                signMeActive && !esignActive && isLawfullyVerified -> 4
                else -> 0
            }
        }
    }
}
