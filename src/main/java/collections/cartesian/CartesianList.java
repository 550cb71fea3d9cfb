/*
 * Presents the Cartesian product of several lists as a read-only random-access list without
 * building its tuples. Each index is treated as a mixed-radix number whose digits select one
 * element from each factor list. The constructor precomputes the strides, get decodes an index
 * into a lazy tuple view, and indexOf and lastIndexOf encode a tuple back into an index with the
 * same strides.
 */
package collections.cartesian;

import collections.base.Preconditions;
import collections.math.IntMath;

import java.util.AbstractList;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

final class CartesianList<E> extends AbstractList<List<E>> implements RandomAccess {
  private final transient ImmutableList<List<E>> factors;
  /**
   * strides[i] is the product of the sizes of factors i onward, and the last entry is 1. For sizes
   * [2, 3] it is [6, 3, 1], so strides[0] is the total size.
   */
  private final transient int[] strides;

  CartesianList(ImmutableList<List<E>> factors) {
    this.factors = factors;
    int[] strides = new int[factors.size() + 1];
    strides[factors.size()] = 1;
    // A product above Integer.MAX_VALUE makes checkedMultiply throw, and this is reported as an
    // IllegalArgumentException.
    try {
      for (int i = factors.size() - 1; i >= 0; i--) {
        strides[i] = IntMath.checkedMultiply(strides[i + 1], factors.get(i).size());
      }
    } catch (ArithmeticException e) {
      throw new IllegalArgumentException(
          "Cartesian product too large; must have size at most Integer.MAX_VALUE");
    }
    this.strides = strides;
  }

  static <E> List<List<E>> cartesianProduct(List<? extends List<? extends E>> lists) {
    ImmutableList.Builder<List<E>> builder = new ImmutableList.Builder<>(lists.size());
    for (List<? extends E> list : lists) {
      List<E> copy = ImmutableList.copyOf(list);
      // Any empty factor makes the whole product empty. With no factors at all, strides is [1] and
      // the product holds a single empty tuple.
      if (copy.isEmpty()) {
        return ImmutableList.of();
      }
      builder.add(copy);
    }
    return new CartesianList<>(builder.build());
  }

  private int axisIndex(int cartesianIndex, int axis) {
    // For sizes [2, 3] and index 4, axis 0 gives (4 / 3) % 2 = 1 and axis 1 gives (4 / 1) % 3 = 1.
    return (cartesianIndex / strides[axis + 1]) % factors.get(axis).size();
  }

  @Override
  public boolean contains(Object o) {
    if (!(o instanceof List)) {
      return false;
    }
    List<?> list = (List) o;
    if (list.size() != factors.size()) {
      return false;
    }
    int axis = 0;
    for (Object input : list) {
      if (!factors.get(axis).contains(input)) {
        return false;
      }
      axis++;
    }
    return true;
  }

  @Override
  public int indexOf(Object o) {
    if (!(o instanceof List)) {
      return -1;
    }
    List<?> list = (List) o;
    if (list.size() != factors.size()) {
      return -1;
    }
    ListIterator<?> itr = list.listIterator();
    int computedIndex = 0;
    while (itr.hasNext()) {
      int axis = itr.nextIndex();
      int axisIndex = factors.get(axis).indexOf(itr.next());
      if (axisIndex == -1) {
        return -1;
      }
      // This reverses axisIndex: positions 1 and 1 in sizes [2, 3] give 1*3 + 1*1 = 4.
      computedIndex += axisIndex * strides[axis + 1];
    }
    return computedIndex;
  }

  @Override
  public int lastIndexOf(Object o) {
    if (!(o instanceof List)) {
      return -1;
    }
    List<?> list = (List) o;
    if (list.size() != factors.size()) {
      return -1;
    }
    ListIterator<?> itr = list.listIterator();
    int computedIndex = 0;
    while (itr.hasNext()) {
      int axis = itr.nextIndex();
      // Taking the last match on each axis yields the largest index when a factor holds
      // duplicates.
      int axisIndex = factors.get(axis).lastIndexOf(itr.next());
      if (axisIndex == -1) {
        return -1;
      }
      computedIndex += axisIndex * strides[axis + 1];
    }
    return computedIndex;
  }

  @Override
  public int size() {
    return strides[0];
  }

  @Override
  public ImmutableList<E> get(int index) {
    Preconditions.checkElementIndex(index, size());
    // Each element is worked out from the captured index on every get call rather than stored.
    return new ImmutableList<E>() {
      @Override
      public E get(int axis) {
        Preconditions.checkElementIndex(axis, size());
        int axisIndex = axisIndex(index, axis);
        return factors.get(axis).get(axisIndex);
      }

      @Override
      public int size() {
        return factors.size();
      }

      @Override
      boolean isPartialView() {
        return true;
      }
    };
  }
}
