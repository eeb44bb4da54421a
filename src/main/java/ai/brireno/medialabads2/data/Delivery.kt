/*
 * Maps delivery kinds to integer codes, with a factory for other codes.
 */
package ai.brireno.medialabads2.data

enum class Delivery(var value: Int) {
    UNKNOWN(0),
    STREAMING(1),
    PROGRESSIVE(2),
    DOWNLOAD(3);

    companion object {
        /**
         * Returns the single UNKNOWN constant after overwriting its value. For example,
         * createCustom(7) leaves UNKNOWN.value at 7 for every reader.
         */
        fun createCustom(value: Int): Delivery {
            val delivery = UNKNOWN
            delivery.value = value
            return delivery
        }
    }}
