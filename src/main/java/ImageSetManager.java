// creates the image sets that the canvases fill with frames from the resources
public final class ImageSetManager {

	// returns a new, empty set with room for the given number of sequences
	public final ImageSet createImageSet(int sequenceCount,String name) {
		return new ImageSet(sequenceCount,name);
	}
}
