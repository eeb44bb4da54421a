/*
 * Holds the app user's age group, gender and country, serialized by Gson under snake-case names.
 * Constructors take either an age group or a numeric age, which is converted using the country;
 * the forms without a country default to USA. The stored values are copied into app-activate
 * events.
 */
package com.drarino.appkit;

import com.drarino.appkit.enums.EmAgeGroup;
import com.drarino.appkit.enums.EmCountryCode;
import com.drarino.appkit.enums.EmGender;
import com.google.gson.annotations.SerializedName;

public class EmConsumer extends EmJsonObject {

    @SerializedName("age_group")
	private EmAgeGroup _age;
    @SerializedName("gender")
    private EmGender _gender;
    @SerializedName("country")
    private EmCountryCode _countryCode;

    public EmConsumer(int age, EmCountryCode country, EmGender gender) {
    	this(EmAgeGroup.getAgeGroup(age, country), country, gender);
    }

    public EmConsumer(EmAgeGroup age, EmCountryCode country, EmGender gender) {
        setAge(age);
        setGender(gender);
        setCountryCode(country);
    }

    public EmConsumer(int age, EmGender gender) {
    	this(age, EmCountryCode.USA, gender);
    }

    public EmConsumer(EmAgeGroup age, EmGender gender) {
    	this(age, EmCountryCode.USA, gender);
    }

	public EmAgeGroup getAge() {
		return _age;
	}

	public void setAge(EmAgeGroup age) {
		_age = age;
	}

	public EmGender getGender() {
		return _gender;
	}

	public void setGender(EmGender gender) {
		_gender = gender;
	}

	public EmCountryCode getCountryCode() {
		return _countryCode;
	}

	public void setCountryCode(EmCountryCode countryCode) {
		_countryCode = countryCode;
	}
	
	/**
	 * Called from the EmAppActivateEvent constructor whenever the kit has a consumer; unset fields
	 * are copied as null.
	 */
	void initAppActivateEvent(EmAppActivateEvent evt) {
		evt.ageGroup = _age;
		evt.countryCode = _countryCode;
		evt.gender = _gender;
	}

}
