/*
 * Collects a VideoModule and builds a VideoComponentImpl from it and the stored SdkComponentImpl.
 * videoModule(...) must be given a non-null module before build() is called.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.Preconditions;

public final class VideoComponentBuilder implements VideoComponent.Builder {
    public final SdkComponentImpl appComponent;
    public VideoModule videoModule;

    public VideoComponentBuilder(SdkComponentImpl appComponent) {
        this.appComponent = appComponent;
    }

    @Override // ai.brireno.medialabads2.di.VideoComponent.Builder
    public final VideoComponent.Builder videoModule(VideoModule videoModule) {
        this.videoModule = Preconditions.checkNotNull(videoModule);
        return this;
    }

    @Override // ai.brireno.medialabads2.di.VideoComponent.Builder
    public final VideoComponent build() {
        // Throws an IllegalStateException when videoModule(...) was never called.
        Preconditions.checkBuilderRequirement(this.videoModule, VideoModule.class);
        return new VideoComponentImpl(this.appComponent, this.videoModule);
    }
}
