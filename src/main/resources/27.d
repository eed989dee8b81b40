story_hero.png
悟空：火灭了，山口也通了。
story_monk.png
师父：好凉快的风。
