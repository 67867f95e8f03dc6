package item;

/** TODO(helper): a quest item that lies on the map only while a task needs it. */
public final class ConditionItem extends Item {
}
