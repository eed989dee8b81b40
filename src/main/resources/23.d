story_hero.png
悟空：妖精，看棒！
story_monk.png
师父：悟空，是为师错怪你了。
