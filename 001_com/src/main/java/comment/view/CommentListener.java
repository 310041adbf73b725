package comment.view;

/**
 * Told of the events of a comment view.
 */
public interface CommentListener {
}
