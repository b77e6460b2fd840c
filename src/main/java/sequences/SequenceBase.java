/*
 * Abstract base that adds no members to facades.CollectionFacade; SequenceUtils extends it.
 */
package sequences;

public abstract class SequenceBase extends facades.CollectionFacade {
}
