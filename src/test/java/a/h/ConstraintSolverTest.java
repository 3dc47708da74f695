package a.h;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConstraintSolverTest {

  @Test
  void solvesToTheCheapestValuesThatMeetEveryMinimumLength() {
    a.J.B net = new a.J.B();
    a.J.Y x = net.X(), y = net.X(), z = net.X();
    a.J.o xy = net.a(x, y), zy = net.a(z, y);
    a.J.G weight = a.Z.S.a_9(), minLength = a.Z.S.a_9();
    weight.a(xy, 1);
    minLength.a(xy, 5);
    weight.a(zy, 10);
    minLength.a(zy, 1);
    assertFalse(JI.F(net));

    a.J.i value = a.Z.S.a();
    aE.a(net, value, weight, minLength);
    // the heavy edge is pulled to its minimum, the light one can meet its own too
    assertEquals(5, value.getInt(y) - value.getInt(x));
    assertEquals(1, value.getInt(y) - value.getInt(z));
  }

  @Test
  void aCycleMakesTheNetworkInfeasible() {
    a.J.B net = new a.J.B();
    a.J.Y x = net.X(), y = net.X(), z = net.X();
    net.a(x, y);
    net.a(y, z);
    assertFalse(JI.F(net));
    net.a(z, x);
    assertTrue(JI.F(net));
  }
}
