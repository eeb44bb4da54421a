/*
 * An immutable pair of age and gender, which MoPubAdLoader passes to
 * MoPubKeywordHelper.buildUserDataKeywords.
 */
package ai.brireno.medialabads;

import ai.brireno.medialabads2.data.UserGender;

/**
 * What the ad requests may tell about the user: age (0 when unknown) and gender.
 */
class UserData {

    private final int age;
    private final UserGender gender;

    UserData(int age, UserGender gender) {
        this.age = age;
        this.gender = gender;
    }

    int getAge() {
        return age;
    }

    UserGender getGender() {
        return gender;
    }
}
