/*
 * A board manager whose setup calls test, which calls createNew.
 */
package pl.telraria.manager;

public class MyPhotosManager extends BaseBoardManager {

    @Override
    protected void setup() {
        test();
    }

    public void test() {
        createNew();
    }
}
