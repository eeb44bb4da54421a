/*
 * Declares an empty final class in the camera package, with no fields or methods.
 */
package sh.whisper.util.camera;

public final class CameraStubA {
}
