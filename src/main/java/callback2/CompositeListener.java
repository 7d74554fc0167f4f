package callback2;

/**
 * represents a group of event listeners for an individual item
 * 描述单个作品的状态和变化
 */
public interface CompositeListener extends ChangeListener, ReadyListener {
}
