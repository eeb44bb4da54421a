/*
 * Holds a user's profile values, all optional, with gender defaulting to NONE; the fields can be
 * written only inside the module.
 */
package ai.brireno.medialabads2.data

data class User(internal var uid: String? = null,
                internal var publisherUid: String? = null,
                internal var gender: UserGender = UserGender.NONE,
                internal var age: Int? = null,
                internal var email: String? = null,
                internal var phone: String? = null)
