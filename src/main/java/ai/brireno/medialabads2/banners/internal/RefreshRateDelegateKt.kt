package ai.brireno.medialabads2.banners.internal
