story_monk.png
师父：取得真经，功德圆满，多谢一路相助！
story_hero.png
悟空：恭喜通关！十八关全部完成。
